// Stand-in for the chat SDK (no registry serves it): set-up of the stub chat client, which talks
// to the chat relay of the app's own server (string resource "commonUrl").
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat instance = new EMChat();
    private String appkey;
    private Context context;
    private String baseUrl;

    public static EMChat getInstance() {
        return instance;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        // A new application (a new process) starts the client afresh.
        if (this.context != app) {
            EMChatManager.getInstance().logout();
        }
        this.context = app;
        int id = app.getResources().getIdentifier("commonUrl", "string", app.getPackageName());
        baseUrl = app.getString(id);
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().isLoggedIn();
    }

    synchronized String getBaseUrl() {
        return baseUrl;
    }
}

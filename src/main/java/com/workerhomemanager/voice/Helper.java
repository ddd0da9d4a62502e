/*
 * Wraps the chat SDK and the chat UI state behind one lazily created instance. init starts the
 * SDK, then the UI state, whose notifier needs the context. Activity push and pop and the notifier
 * are passed through to that UI state. The signed-in account name and password are held here until
 * logout clears them.
 */
package com.workerhomemanager.voice;

import android.app.Activity;
import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.workerhomemanager.voice.controller.EaseNotifier;
import com.workerhomemanager.voice.controller.EaseUI;

/**
 * The app's entry to the chat SDK: set-up, the signed-in account, logout and the new-message
 * notifier.
 */
public class Helper {
    private static Helper instance;
    private String currentUserName;
    private String currentPassword;

    /**
     * Synchronized so two first calls on different threads still share one instance.
     */
    public static synchronized Helper getInstance() {
        if (instance == null) {
            instance = new Helper();
        }
        return instance;
    }

    /** Call after EMChat.setAppkey. */
    public void init(Context context) {
        EMChat.getInstance().init(context);
        EaseUI.getInstance().init(context);
    }

    public void pushActivity(Activity activity) {
        EaseUI.getInstance().pushActivity(activity);
    }

    public void popActivity(Activity activity) {
        EaseUI.getInstance().popActivity(activity);
    }

    public EaseNotifier getNotifier() {
        return EaseUI.getInstance().getNotifier();
    }

    public void setCurrentUserName(String currentUserName) {
        this.currentUserName = currentUserName;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    /** Logs out of the chat service; callback may be null. */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMChatManager.getInstance().logout();
        currentUserName = null;
        currentPassword = null;
        // Resetting the notifier zeroes its count and cancels any shown notification, so the next
        // account starts from none; success is then reported at once, on the caller's thread.
        getNotifier().reset();
        if (callback != null) {
            callback.onSuccess();
        }
    }
}

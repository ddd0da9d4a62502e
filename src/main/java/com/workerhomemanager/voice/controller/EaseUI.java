package com.workerhomemanager.voice.controller;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat UI state: which activities are in front, and the notifier of new messages.
 */
public class EaseUI {
    private static EaseUI instance;
    private final EaseNotifier notifier = new EaseNotifier();
    private final List<Activity> activities = new ArrayList<Activity>();
    private Context appContext;

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // A new application starts with no activity in front.
        if (app != appContext) {
            activities.clear();
        }
        appContext = app;
        notifier.init(app);
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    public synchronized void pushActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(0, activity);
        }
    }

    public synchronized void popActivity(Activity activity) {
        activities.remove(activity);
    }

    synchronized boolean hasForegroundActivities() {
        return !activities.isEmpty();
    }
}

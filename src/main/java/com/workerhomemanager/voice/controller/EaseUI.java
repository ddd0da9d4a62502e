package com.workerhomemanager.voice.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat UI state: which activities are in front, which chat views are on screen, and the notifier
 * of new messages.
 */
public class EaseUI {
    private static EaseUI instance;
    private final EaseNotifier notifier = new EaseNotifier();
    private final List<Activity> activities = new ArrayList<Activity>();
    private final List<View> chatViews = new ArrayList<View>();

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        notifier.init(context.getApplicationContext());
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

    /** A chat view comes on screen (its fragment resumed) or leaves it (paused). */
    public synchronized void chatShown(View view) {
        if (!chatViews.contains(view)) {
            chatViews.add(view);
        }
    }

    public synchronized void chatGone(View view) {
        chatViews.remove(view);
    }

    /** True while an activity is in front and shows a chat (not one in a hidden tab). */
    synchronized boolean isChatInFront() {
        if (activities.isEmpty()) {
            return false;
        }
        for (View view : chatViews) {
            if (view.isShown()) {
                return true;
            }
        }
        return false;
    }
}

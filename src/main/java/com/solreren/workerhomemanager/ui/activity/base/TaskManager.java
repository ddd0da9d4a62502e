package com.solreren.workerhomemanager.ui.activity.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The open activities of the app, by simple class name. BaseActivity adds each activity in
 * onCreate and drops it in onDestroy; one instance is shared by all activities.
 */
public class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();
    private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    void addActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    /**
     * Forgets the activity without finishing it (its own onDestroy). A newer activity of the same
     * name stays.
     */
    void dropActivity(String name, Activity activity) {
        if (activities.get(name) == activity) {
            activities.remove(name);
        }
    }

    public boolean containsName(String name) {
        return activities.containsKey(name);
    }

    /**
     * Finishes the activity of that name; nothing happens for a name not held.
     */
    public void removeActivity(String name) {
        Activity activity = activities.remove(name);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every open activity, which leaves the app.
     */
    public void finishAll() {
        for (String name : new ArrayList<String>(activities.keySet())) {
            removeActivity(name);
        }
    }
}

/*
 * Holds one process-wide list of activities, created lazily by the synchronized getInstance.
 * addActivity prunes dead entries before it adds, so the list grows only with live, distinct,
 * non-null activities.
 */
package com.fenrono.app.android;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the activities that registered themselves. Finished activities are dropped when the next
 * one is added.
 */
public class ExitApplication {

    private static ExitApplication instance;

    private final List<Activity> activityList = new LinkedList<Activity>();

    private ExitApplication() {
    }

    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Walks from the end so that a removal at i only shifts entries already checked: with [A,
        // B, C] and B finished, C moves to index 1 after it has been seen.
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity a = activityList.get(i);
            if (a == null || a.isFinishing() || a.isDestroyed()) {
                activityList.remove(i);
            }
        }
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }
}

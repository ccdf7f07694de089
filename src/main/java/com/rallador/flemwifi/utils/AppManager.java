/*
 * Keeps one process-wide list of open activities, in the order they were added, behind a lazily
 * created singleton; the last entry counts as the current screen. appExit finishes them all and
 * then kills the process.
 */
package com.rallador.flemwifi.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the open activities (used on the main thread only). Every screen adds itself in
 * onCreate and removes itself in onDestroy.
 */
public class AppManager {

    private static AppManager instance;
    private final List<Activity> activityStack = new ArrayList<Activity>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        // There is no locking, so the check and the assignment assume every call comes from one
        // thread.
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Removes the activity from the stack. It is called from onDestroy, when the activity is
     * already finishing, so it does not call finish() again.
     */
    public void finishActivity(Activity activity) {
        // An activity that is not in the list is ignored.
        activityStack.remove(activity);
    }

    /**
     * The activity added last, or null when none is open.
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    /**
     * Finishes every tracked activity and ends the process, so the next start runs
     * MApplication.onCreate again.
     */
    public void appExit(Context context) {
        // A copy is iterated, so the loop is not disturbed if the list changes while the
        // activities finish.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

/*
 * Turns a broadcast carrying "mac" and "index" extras into a visit to PushRecordActivity.
 * onReceive first asks isRunningForeground, which compares the class name of the top task's top
 * activity with this app's package name. It then gets the current activity from AppManager. It
 * either passes the values to an open PushRecordActivity or starts a new one. If no activity is
 * tracked, it starts the app's launcher activity with the same extras.
 */
package com.rallador.flemwifi.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.rallador.flemwifi.ui.LoginActivity;
import com.rallador.flemwifi.ui.PushRecordActivity;
import com.rallador.flemwifi.utils.AppManager;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String mac = intent.getStringExtra("mac");
        // An absent "index" extra becomes 0. An absent "mac" stays null and is passed on as null.
        int index = intent.getIntExtra("index", 0);
        boolean isAPPAlive = isRunningForeground(context);
        if (isAPPAlive) {
            Activity activity = AppManager.getInstance().currentActivity();
            // While LoginActivity is current, nothing is opened or updated, so this broadcast's
            // values are dropped.
            if (!(activity instanceof LoginActivity)) {
                // Reusing the open screen feeds it the new values instead of stacking a second
                // PushRecordActivity.
                if (activity instanceof PushRecordActivity) {
                    ((PushRecordActivity) activity).initPushStatus(mac, index);
                } else {
                    Intent recordIntent = new Intent(activity, PushRecordActivity.class);
                    recordIntent.putExtra("mac", mac);
                    recordIntent.putExtra("index", index);
                    // Started from an Activity, so no FLAG_ACTIVITY_NEW_TASK is needed here,
                    // unlike the background branch below.
                    activity.startActivity(recordIntent);
                }
            }
        } else {
            if (AppManager.getInstance() != null) {
                Activity activity = AppManager.getInstance().currentActivity();
                if (activity != null) {
                    if (activity instanceof PushRecordActivity) {
                        ((PushRecordActivity) activity).initPushStatus(mac, index);
                    } else {
                        Intent recordIntent = new Intent(activity, PushRecordActivity.class);
                        // The start below goes through the receiver's Context, not an Activity,
                        // and Android needs NEW_TASK for that.
                        recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        recordIntent.setAction(Intent.ACTION_VIEW);
                        recordIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        recordIntent.putExtra("mac", mac);
                        recordIntent.putExtra("index", index);
                        context.startActivity(recordIntent);
                    }
                } else {
                    PackageManager pm = context.getPackageManager();
                    // Used when the app runs but AppManager tracks no activity; the extras go to
                    // the app's launcher activity, not PushRecordActivity.
                    Intent launchIntent = pm.getLaunchIntentForPackage(getPackageName(context));
                    // bring the existing task to the front instead of starting a new one
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    launchIntent.putExtra("mac", mac);
                    launchIntent.putExtra("index", index);
                    context.startActivity(launchIntent);
                }

            }
        }
    }

    /**
     * A prefix test, so any top class whose name begins with the package name counts. A null top
     * name gives false.
     */
    public boolean isRunningForeground(Context context) {
        String currentPackageName = getPackageName(context);
        String topActivityClassName = getTopActivityName(context);
        if (currentPackageName != null && topActivityClassName != null && topActivityClassName.startsWith(currentPackageName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the system reports no running task.
     */
    public String getTopActivityName(Context context) {
        String topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        // Only one task is requested, so element 0, if any, is the top task.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            topActivityClassName = topActivity.getClassName();
        }
        return topActivityClassName;
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Starts the launcher activity with no flags or extras, unlike the launch path in onReceive.
     */
    public void startAPP(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(getPackageName(context));

        context.startActivity(intent);
    }
}

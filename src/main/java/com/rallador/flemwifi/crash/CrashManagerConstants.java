/*
 * Static fields that loadFromContext fills once and CrashManager.saveReport reads for every
 * report. Until loadFromContext has run they are all null. The method fills each field on its own,
 * so a failure in one lookup still leaves the others set.
 */
package com.rallador.flemwifi.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.rallador.flemwifi.MApplication;

import java.io.File;

/**
 * Facts written at the top of every crash report. loadFromContext must run before
 * CrashManager.registerHandler.
 */
public final class CrashManagerConstants {

    /** Folder of the crash files. */
    public static String FILES_PATH;
    public static String APP_PACKAGE;
    public static String APP_VERSION;
    public static String ANDROID_VERSION;
    public static String PHONE_MODEL;

    private CrashManagerConstants() {
    }

    /**
     * Never throws. The log folder is MApplication.getLogDir(), or the app's files folder when
     * that one cannot be written.
     */
    public static void loadFromContext(Context context) {
        APP_PACKAGE = context.getPackageName();
        ANDROID_VERSION = Build.VERSION.RELEASE;
        // Manufacturer and model are joined with a space.
        PHONE_MODEL = Build.MANUFACTURER + " " + Build.MODEL;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            APP_VERSION = info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            // Any failure of the package lookup, such as NameNotFoundException, ends up as
            // "unknown".
            APP_VERSION = "unknown";
        }
        File dir = null;
        try {
            // An exception while getting the log folder, including a missing application instance,
            // is caught and leads to the fallback below.
            dir = MApplication.getInstance().getLogDir();
        } catch (Exception e) {
            // external storage not usable in this process
        }
        // Falls back when no folder came back or it cannot be written, so FILES_PATH is always
        // set.
        if (dir == null || !dir.canWrite()) {
            dir = context.getFilesDir();
        }
        FILES_PATH = dir.getAbsolutePath();
    }
}

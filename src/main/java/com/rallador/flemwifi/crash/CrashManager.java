/*
 * registerHandler wraps the current default handler in an ExceptionHandler. When a thread dies,
 * uncaughtException first writes a report through saveReport, synchronously on the crashing
 * thread, and then passes the exception to the wrapped handler. The header lines of the report
 * come from CrashManagerConstants, which must already be loaded; otherwise they print as "null".
 * Any failure while writing is swallowed, so the report itself can never throw inside the handler.
 */
package com.rallador.flemwifi.crash;

import android.os.Process;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes one file per uncaught exception into CrashManagerConstants.FILES_PATH, then hands the
 * exception on to the handler that was the default before, so the process still ends as usual.
 */
public final class CrashManager {

    private CrashManager() {
    }

    /**
     * Installs the handler once; a second call changes nothing.
     */
    public static void registerHandler() {
        // The instanceof check stops a second call from wrapping the handler inside itself, which
        // would write every report twice.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof ExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(current));
        }
    }

    private static void saveReport(Thread thread, Throwable e) {
        Date now = new Date();
        // Millisecond precision keeps two crashes within one second from sharing a file name, and
        // Locale.US keeps the digits ASCII.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now)
                + ".log";
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(CrashManagerConstants.FILES_PATH, name)));
            writer.println("Time: " + now);
            writer.println("Package: " + CrashManagerConstants.APP_PACKAGE);
            writer.println("Version: " + CrashManagerConstants.APP_VERSION);
            writer.println("Android: " + CrashManagerConstants.ANDROID_VERSION);
            writer.println("Model: " + CrashManagerConstants.PHONE_MODEL);
            writer.println("Process: " + Process.myPid() + ", thread: " + thread.getName());
            writer.println();
            e.printStackTrace(writer);
        } catch (Exception ignored) {
            // the report is lost, the exception still goes on below
        } finally {
            // Closing flushes the PrintWriter's buffer; without it the report could stay partly
            // unwritten.
            if (writer != null) {
                writer.close();
            }
        }
    }

    private static class ExceptionHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        ExceptionHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            saveReport(thread, e);
            // previous is null when no default handler was set before registerHandler; in that
            // case only the report is written.
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}

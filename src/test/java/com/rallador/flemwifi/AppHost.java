/*
 * Hosts the app under Robolectric with its own back stack of ActivityControllers and its own list
 * of started services. Every settle() turn advances the main looper and runs pending scroll
 * animations. follow() then updates the stack: it builds newly started services, pushes a started
 * activity, records requests to other apps, and pops finishing activities, handing their result to
 * the activity beneath. step() finds views with view() and withText(), searching the popup windows
 * first and then the current screen. screen() and print() render what is shown as text. launch()
 * must come before anything that reads current(), and close() ends the run.
 */
package com.rallador.flemwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs the app under Robolectric, its host here: starts the launcher activity from the manifest,
 * follows every screen the app starts or closes, and prints each screen it reaches (the activity,
 * its visible texts, and any dialog or toast). The README's start command runs it; a script named
 * by the setting app.script drives it as a user would, one step a line:
 * type ID TEXT, click ID-or-text, longclick ID-or-text, item ID POSITION, longitem ID POSITION, dialog TEXT,
 * back, wait SECONDS, answer FILE (another app, such as the gallery or the camera, answers the app's
 * request with this picture). It also runs the services the app starts. The tests drive it the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * Bottom screen first; the last element is the current screen.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    /**
     * Services in start order; each one's start id is its position plus one.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
    /** The last request to another app (gallery, camera, browser), until answered. */
    private Intent request;
    /**
     * The text print() printed last, so an unchanged screen is not printed again.
     */
    private String lastScreen = "";
    /**
     * The shown-toast count at the last print; any change means a new toast.
     */
    private int toasts;
    /** Every screen printed, in order. */
    public final List<String> seen = new ArrayList<String>();

    @Test
    public void run() throws Exception {
        TestSupport.startCloud();
        TestSupport.onWifi();
        launch();
        String script = System.getProperty("app.script");
        if (script != null) {
            // Blank lines and lines starting with "#" are skipped. The "#" check is made before
            // trimming, so an indented "#" line is run as a step.
            for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    step(line.trim());
                }
            }
        }
    }

    /** Starts the launcher activity and waits until the app settles. */
    public AppHost launch() throws Exception {
        // Registered under the MediaStore authority before the first activity starts, so a camera
        // request finds a provider.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first screen is printed right away, then again after three seconds if it changed.
        start(intent);
        print();
        return settle(3);
    }

    /** The last request to another app (such as the package installer), until answered. */
    public Intent request() {
        return request;
    }

    public Activity current() {
        // Throws IndexOutOfBoundsException before launch() or after close(), when the stack is
        // empty.
        return stack.get(stack.size() - 1).get();
    }

    /** One script step; see the class comment. */
    public AppHost step(String line) throws Exception {
        // Splitting into at most three parts keeps spaces in the typed text: for example, "type
        // et_email a b" gives "type", "et_email" and "a b".
        String[] w = line.split(" ", 3);
        if (w[0].equals("type")) {
            ((TextView) view(w[1])).setText(w.length > 2 ? w[2] : "");
            return this;
        } else if (w[0].equals("click") || w[0].equals("longclick")) {
            // The id name is tried first. If no view has it, the rest of the line is matched as
            // whole visible text in each window, top popup first, and the first match is kept: for
            // example, "click Sign up" finds a TextView reading "Sign up".
            View v = view(w[1]);
            for (View window : windows()) {
                v = v == null ? withText(window, line.substring(w[0].length() + 1)) : v;
            }
            tap(v, w[0].equals("longclick"));
        } else if (w[0].equals("item") || w[0].equals("longitem")) {
            AdapterView<?> list = (AdapterView<?>) view(w[1]);
            // Idling first lets the adapter lay out its rows. The row is looked up among the
            // laid-out children, so the position must be on screen, or row is null.
            shadowOf(Looper.getMainLooper()).idle();
            int position = Integer.parseInt(w[2]);
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (w[0].equals("item")) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            } else if (!row.performLongClick()) {
                list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
            }
        } else if (w[0].equals("dialog")) {
            // substring(7) drops "dialog ", so the button text may contain spaces.
            tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), line.substring(7)), false);
        } else if (w[0].equals("back")) {
            current().onBackPressed();
        } else if (w[0].equals("wait")) {
            return settle(Double.parseDouble(w[1]));
        } else if (w[0].equals("answer")) {
            // substring(7) drops "answer ". When the request named an output Uri, as a camera
            // request does, the picture is copied there. The result always carries the picture's
            // file Uri as data, and the request is then cleared.
            File picture = new File(line.substring(7));
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null) {
                Files.copy(picture.toPath(), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
            }
            shadowOf(current()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            request = null;
        }
        // Every step except type and wait ends with half a second of settling.
        return settle(0.5);
    }

    /**
     * A tap (or long press) reaches the innermost clickable view under the finger; a row of a list
     * without one goes to the list.
     */
    private static void tap(View v, boolean longPress) {
        // Climbs to the nearest clickable (or long-clickable) ancestor. A plain tap that reaches a
        // direct child of an AdapterView first becomes an item click on that row's position. If
        // nothing up the tree is clickable, the topmost view is clicked anyway.
        while (!(longPress ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof View) {
            if (!longPress && v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = (View) v.getParent();
        }
        if (longPress) {
            v.performLongClick();
        } else {
            v.performClick();
        }
    }

    /**
     * The platform's media provider, as far as a camera request of an app that targets an old SDK
     * needs it (the platform scans the file it names): the file keeps its file Uri.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers any call with the file Uri of the path given in arg, under EXTRA_STREAM; the
            // other operations store and return nothing.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Closes the screens and destroys the services the app started, so none of them outlives a test. */
    public void close() {
        // Screens are taken off from the top down, each paused, stopped and destroyed in the
        // lifecycle order.
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        services.clear();
    }

    /**
     * The view with this id name in the current screen or a popup window over it, or null; a shown
     * one across the screen first (a pager keeps pages beside it).
     */
    public View view(String idName) {
        // getIdentifier returns 0 for an unknown name, and the result then stays null. The first
        // pass takes only views that are shown and on screen. The second pass accepts any view
        // with that id in the window trees, hidden or off-page.
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        View found = null;
        for (View window : windows()) {
            found = found == null && id != 0 ? onScreen(window, id) : found;
        }
        for (View window : windows()) {
            found = found == null && id != 0 ? window.findViewById(id) : found;
        }
        return found;
    }

    private static View onScreen(View v, int id) {
        // Depth first; the first match in child order wins.
        if (v.getId() == id && v.isShown() && across(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = onScreen(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the view lies across the screen, not on a page beside it. */
    private static boolean across(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // The left edge is at[0]. A view counts when its right edge lies past 0 (taking the width
        // as at least 1) and its left edge lies before the root's width. With a root width of
        // 1080, a pager page at x = 1080 fails, and one at x = 0 passes.
        return at[0] + Math.max(v.getWidth(), 1) > 0 && at[0] < v.getRootView().getWidth();
    }

    private View root() {
        return current().getWindow().getDecorView();
    }

    /** The popup windows that are open, the top one first, then the current screen. */
    private List<View> windows() {
        List<View> windows = new ArrayList<View>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            // Only shown windows of type TYPE_APPLICATION_PANEL, the popup windows, are taken.
            // Each is inserted at the front, so the last one registered comes first.
            if (v.isShown() && ((WindowManager.LayoutParams) v.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                windows.add(0, v);
            }
        }
        // The activity's decor view is always last; screen() relies on this to tell popups from
        // the screen.
        windows.add(root());
        return windows;
    }

    private static View withText(View v, String text) {
        // Only a shown TextView whose whole text equals the given text matches; the search is
        // depth first.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets the app run for this many seconds (its threads in real time, the main looper in step),
     * following the screens it starts and closes, then prints the screen if it changed.
     */
    public AppHost settle(double seconds) throws Exception {
        // The loop runs at least once, even for 0 seconds. Each turn advances the looper clock by
        // 100 ms but sleeps only 20 ms of real time, so the looper can run up to five times faster
        // than the wall clock.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!stack.isEmpty()) {
                // Skipped when the stack is empty, because root() needs a current screen.
                scroll(root());
            }
            follow();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        print();
        return this;
    }

    /** Runs the scroll animations (such as a pager's page change), which a drawn frame would run. */
    private static void scroll(View v) {
        // computeScroll on each view of the tree advances its pending scroll, as a drawn frame
        // would.
        v.computeScroll();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            scroll(((ViewGroup) v).getChildAt(i));
        }
    }

    private void follow() throws Exception {
        // Drains every service start so far: each service is built, created, and given
        // startCommand with flags 0 and the next start id.
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(s.getComponent().getClassName());
            services.add(Robolectric.buildService(cls, s).create().startCommand(0, services.size() + 1));
        }
        // The application's started activity is checked first, then each screen's from the top
        // down. Only one activity is taken per call; any further ones wait for the next settle
        // turn.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = stack.size() - 1; next == null && i >= 0; i--) {
            next = shadowOf(stack.get(i).get()).getNextStartedActivity();
        }
        // An intent without a component is meant for another app. It is stored for a later answer
        // step and is not started here.
        if (next != null && next.getComponent() == null) {
            request = next;
            System.out.println("   [other app] " + next.getAction() + " " + next.getData());
        } else if (next != null) {
            // FLAG_ACTIVITY_CLEAR_TASK destroys the whole stack. Otherwise the top screen is only
            // paused and stopped, and stays on the stack to return to.
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
            } else if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            start(next);
        }
        // Finishing screens are removed top down. Only when the removed screen was the top does
        // the screen beneath get its result (when a result intent or a non-cancel code was set)
        // and get restarted and resumed. The finished screen's own intent is passed as the
        // request.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing()) {
                boolean top = i == stack.size() - 1;
                stack.remove(i).pause().stop().destroy();
                if (i > 0 && top) {
                    Activity under = stack.get(i - 1).get();
                    if (shadowOf(a).getResultIntent() != null || shadowOf(a).getResultCode() != Activity.RESULT_CANCELED) {
                        shadowOf(under).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                    stack.get(i - 1).restart().start().resume();
                }
            }
        }
        if (!stack.isEmpty()) { // the app's task, as ActivityManager reports it
            // A single running task whose top activity is the current screen, so app code that
            // asks ActivityManager for its tasks sees the right top.
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = current().getComponentName();
            shadowOf((ActivityManager) current().getSystemService(Context.ACTIVITY_SERVICE))
                    .setTasks(Collections.singletonList(task));
        }
    }

    private void start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the activity through create, start and resume. The intent must name a
            // component; an unknown class is rethrown as IllegalStateException.
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            // As on a device, the first focusable view takes the focus when the window shows
            // (Robolectric's getCurrentFocus gives only what is set).
            View decor = current().getWindow().getDecorView();
            decor.restoreDefaultFocus();
            shadowOf(current()).setCurrentFocus(decor.findFocus());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen as text: the activity, its visible texts (of the page on show), and the dialog on top. */
    public String screen() {
        // The current screen's texts come first, then each popup except the last window, which is
        // the screen itself. Only the latest dialog is added, and only while it is showing.
        StringBuilder sb = new StringBuilder(stack.isEmpty() ? "(no screen)" : current().getClass().getSimpleName());
        if (!stack.isEmpty()) {
            texts(root(), sb);
            List<View> windows = windows();
            for (View window : windows.subList(0, windows.size() - 1)) {
                sb.append("\n  [popup]");
                texts(window, sb);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("\n  [dialog]");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Hidden or off-page subtrees are skipped whole. An empty TextView with a hint shows the
        // hint in parentheses: an empty field hinted "Password" prints "(Password)".
        if (!v.isShown() || !across(v)) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.length() > 0 || t.getHint() != null) {
                sb.append("\n  ").append(t.length() > 0 ? t.getText() : "(" + t.getHint() + ")");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Prints the screen when it changed, and a toast when a new one was shown. */
    private void print() {
        // Comparing with lastScreen keeps settle loops from printing the same screen twice. The
        // toast is reported from the count changing, so a repeat of the same toast text is still
        // printed.
        String screen = screen();
        if (!screen.equals(lastScreen)) {
            System.out.println("== " + screen);
            seen.add(screen);
            lastScreen = screen;
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
        }
    }
}

package com.rallador.flemwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app under Robolectric, its host here: starts the launcher activity from the manifest,
 * follows every screen the app starts or closes, and prints each screen it reaches (the activity,
 * its visible texts, and any dialog or toast). The README's start command runs it; a script named
 * by the setting app.script drives it as a user would, one step a line:
 * type ID TEXT, click ID-or-text, longclick ID-or-text, item ID POSITION, longitem ID POSITION, dialog TEXT (a dialog or popup), back, wait SECONDS.
 * The tests drive it the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private String lastScreen = "";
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
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(intent);
        print();
        return settle(3);
    }

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /** One script step; see the class comment. */
    public AppHost step(String line) throws Exception {
        String[] w = line.split(" ", 3);
        if (w[0].equals("type")) {
            ((TextView) view(w[1])).setText(w.length > 2 ? w[2] : "");
            return this;
        } else if (w[0].equals("click") || w[0].equals("longclick")) {
            View v = view(w[1]);
            if (v == null) {
                v = withText(root(), line.substring(w[0].length() + 1));
                while (!v.isClickable() && v.getParent() instanceof View) { // a text in a tile or row
                    v = (View) v.getParent();
                }
            }
            if (w[0].equals("click")) {
                v.performClick();
            } else {
                v.performLongClick();
            }
        } else if (w[0].equals("item") || w[0].equals("longitem")) {
            AdapterView<?> list = (AdapterView<?>) view(w[1]);
            shadowOf(Looper.getMainLooper()).idle();
            int position = Integer.parseInt(w[2]);
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (w[0].equals("item")) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            } else if (!row.performLongClick()) {
                list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
            }
        } else if (w[0].equals("dialog")) {
            withText(popup() != null ? popup() : ShadowDialog.getLatestDialog().getWindow().getDecorView(), line.substring(7)).performClick();
        } else if (w[0].equals("back")) {
            current().onBackPressed();
        } else if (w[0].equals("wait")) {
            return settle(Double.parseDouble(w[1]));
        }
        return settle(0.5);
    }

    /** The view with this id name in the current screen, or null; one on screen first (a pager keeps pages beside it). */
    public View view(String idName) {
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        View v = id == 0 ? null : onScreen(root(), id);
        return v != null || id == 0 ? v : root().findViewById(id);
    }

    private static View onScreen(View v, int id) {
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
        return at[0] + Math.max(v.getWidth(), 1) > 0 && at[0] < v.getRootView().getWidth();
    }

    private View root() {
        return current().getWindow().getDecorView();
    }

    private static View withText(View v, String text) {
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
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!stack.isEmpty()) {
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
        v.computeScroll();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            scroll(((ViewGroup) v).getChildAt(i));
        }
    }

    private void follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = stack.size() - 1; next == null && i >= 0; i--) {
            next = shadowOf(stack.get(i).get()).getNextStartedActivity();
        }
        if (next != null) {
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
            } else if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            start(next);
        }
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
    }

    private void start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen as text: the activity, its visible texts (of the page on show), and the dialog or popup on top. */
    public String screen() {
        StringBuilder sb = new StringBuilder(stack.isEmpty() ? "(no screen)" : current().getClass().getSimpleName());
        if (!stack.isEmpty()) {
            texts(root(), sb);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("\n  [dialog]");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        if (popup() != null) {
            sb.append("\n  [popup]");
            texts(popup(), sb);
        }
        return sb.toString();
    }

    /** The content of the popup window on show, or null. */
    private static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    private static void texts(View v, StringBuilder sb) {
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

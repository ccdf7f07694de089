/*
 * Drives the account screens end to end through AppHost script steps: sign-up, login with its
 * field checks, auto login and remembered names, forgotten and reset password, and password
 * change. Each test gets a fresh user name in setUp, and tearDown closes whichever hosts it
 * opened. Besides the screens, the tests call RecHttpApi directly to put devices into the cloud
 * account or to check what the server holds. callback() and await() share one static answer slot,
 * so each await() waits for the reply to the request that was given the last callback(), and only
 * one such request can be outstanding at a time.
 */
package com.rallador.flemwifi;

import static com.rallador.flemwifi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.TextView;

import com.rallador.flemwifi.db.DeviceDao;
import com.rallador.flemwifi.ui.LoginActivity;
import com.rallador.flemwifi.ui.MainActivity;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The account jobs, run through the screens from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The user name of this test, made fresh in setUp so accounts from other tests or runs don't
     * clash.
     */
    private String user;
    /**
     * host is the app under test; again is a second launch of the app in the same process, as
     * after a restart. Either may stay null.
     */
    private AppHost host, again;

    @Before
    public void setUp() throws Exception {
        TestSupport.startCloud();
        TestSupport.onWifi();
        // The last eight digits of nanoTime after a "u": for example, 123456789012 gives
        // "u56789012". Leading zeros are dropped, so the name can be shorter.
        user = "u" + System.nanoTime() % 100000000;
        TestSupport.freshSingletons(user);
    }

    @After
    public void tearDown() {
        // Either host may be null when a test opened only one, or failed before opening it.
        for (AppHost h : new AppHost[] {host, again}) {
            if (h != null) {
                h.close();
            }
        }
    }

    /** Signs up through the screens; ends on the login screen with the user name filled in. */
    static AppHost signUp(String user) throws Exception {
        // Every step ends by letting the app settle, so the chain runs like a user's taps in
        // order. The second btn_signup submits the filled form, and "dialog OK" dismisses the
        // dialog that follows.
        return new AppHost().launch().step("click btn_signup").step("type et_username " + user)
                .step("type et_password secret1").step("type et_password_again secret1")
                .step("type et_email " + user + "@mail.test").step("click btn_signup").step("dialog OK");
    }

    /**
     * Expects the login screen with the user name already filled in, as signUp leaves it. The 1.5
     * seconds give the server's answer and the next screen time to arrive before a test asserts.
     */
    static AppHost logIn(AppHost host, String password) throws Exception {
        return host.step("type edit_password " + password).step("click btn_login").settle(1.5);
    }

    /** Puts the devices into the user's cloud account, as another phone of the account would. */
    static void cloudDevices(String user, String... macTypes) throws Exception {
        // The upload and device edits below are made after this cloud login, with the same
        // RecHttpApi instance.
        cloudLogIn(user, "secret1");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // A three-byte picture; the login test later waits for a downloaded icon of exactly this
        // length.
        Files.write(new File(dir, user + ".png").toPath(), new byte[] {1, 2, 3});
        RecHttpApi.getInstance().uploadImage(user + ".png", dir.getAbsolutePath(), callback());
        await();
        // macTypes holds pairs of MAC and type. For example, ("02AB00000001", "DF",
        // "02AB00000004", "CF") runs i = 0 and i = 2, giving devices "Plug 0" and "Plug 2", both
        // using the uploaded picture.
        for (int i = 0; i < macTypes.length; i += 2) {
            RecHttpApi.getInstance().editDevice(macTypes[i], macTypes[i + 1], "F1", "3F9A61C2", "Plug " + i, "",
                    user + ".png", "", i, 0, 1, callback());
            // Each edit is awaited before the next starts, because the answer slot holds only one
            // reply.
            await();
        }
    }

    /**
     * The body of the latest successful reply; null while still waiting. It is static and shared
     * by every callback, so a later callback() clears it for all.
     */
    private static final String[] answer = new String[1];

    static HttpUtils.HttpCallback callback() {
        // The slot is cleared before the callback is handed out, so await() can't return a reply
        // that came before it. Only onSuccess is overridden, so a failed request leaves the slot
        // null and await() keeps waiting.
        answer[0] = null;
        return new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                answer[0] = data;
            }
        };
    }

    /** The body of the answer to the last callback() given out. */
    static String await() throws Exception {
        // Polls through TestSupport.waitFor until the slot is filled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    private static String cloudLogIn(String user, String password) throws Exception {
        RecHttpApi.getInstance().login(user, password, "US", "1.0", "FLEMWIFI", callback());
        return await();
    }

    static String text(AppHost host, String id) {
        // The view with that id name must be a TextView, or the cast throws.
        return ((TextView) host.view(id)).getText().toString();
    }

    @Test
    public void logInMergesCloudDevicesDownloadsIconsAndStartsSync() throws Exception {
        host = signUp(user);
        cloudDevices(user, "02AB00000001", "DF", "02AB00000004", "CF");
        logIn(host, "secret1");
        assertTrue(host.current() instanceof MainActivity);
        // After login, the app downloads the cloud devices' icon into its image directory. A
        // length of 3 matches the bytes written in cloudDevices.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(MApplication.getInstance().getImgDir(), user + ".png").length() == 3;
            }
        });
        // The sync service that login started uploads a local delete.
        new DeviceDao().markDeviceDelete(new DeviceDao().getByMac("02AB00000004"));
        // Each poll sends a fresh device-list request and awaits it, until the deleted MAC no
        // longer appears on the server.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                RecHttpApi.getInstance().getWIFIDeviceList(callback());
                return !await().contains("02AB00000004");
            }
        });
    }

    @Test
    public void logInChecksFieldsAndShowsServerError() throws Exception {
        // A type step with no text clears the field, so login is tried with an empty user name.
        host = signUp(user).step("type edit_username").step("click btn_login");
        assertTrue(host.screen().contains("Please enter a valid user name or e-mail."));
        // The two-character password fails the local check before anything is sent.
        host.step("dialog OK").step("type edit_username " + user).step("type edit_password 12").step("click btn_login");
        assertTrue(host.screen().contains("Please enter a valid password."));
        // "wrong12" passes the local checks and reaches the server. The app stays on login and
        // shows the server's refusal as a toast.
        logIn(host.step("dialog OK"), "wrong12");
        assertTrue(host.current() instanceof LoginActivity);
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoLoginOnStartWhenTicked() throws Exception {
        host = logIn(signUp(user), "secret1");
        // The relaunch in the same process goes straight to the main screen, because the box was
        // left as it starts.
        again = new AppHost().launch().settle(1);
        assertTrue(again.current() instanceof MainActivity);
    }

    @Test
    public void withoutAutoLoginStartShowsRememberedNamesAndPassword() throws Exception {
        // Clicking auto_login before login flips the box. The relaunch then stays on login, with
        // the remembered password filled in.
        host = logIn(signUp(user).step("click auto_login"), "secret1");
        again = new AppHost().launch();
        assertTrue(again.current() instanceof LoginActivity);
        assertEquals("secret1", text(again, "edit_password"));
        // The typed "someone" is replaced by the remembered name at row 0 of the drop-down list.
        again.step("type edit_username someone").step("click btn_show_username_list").step("item user_listview 0");
        assertEquals(user, text(again, "edit_username"));
    }

    @Test
    public void signUpChecksFieldsAndTakenName() throws Exception {
        host = new AppHost().launch().step("click btn_signup").step("type et_username " + user)
                .step("type et_password secret1").step("type et_password_again secret2").step("click btn_signup");
        assertTrue(host.screen().contains("The passwords do not match."));
        // The checkbox switches both password fields: the first click shows et_password as visible
        // text, and the second click hides et_password_again again.
        host.step("dialog OK").step("click checkbox");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((TextView) host.view("et_password")).getInputType());
        host.step("click checkbox");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((TextView) host.view("et_password_again")).getInputType());
        // "nomail" fails the e-mail check, so nothing reaches the server.
        host.step("type et_password_again secret1").step("type et_email nomail").step("click btn_signup");
        assertTrue(host.screen().contains("Please enter a valid e-mail address."));
        // signUp creates the account on a second host, which then opens sign-up again with the
        // same name; the server's refusal comes back as a toast.
        again = signUp(user).step("click btn_signup").step("type et_username " + user).step("type et_password secret1")
                .step("type et_password_again secret1").step("type et_email x@mail.test").step("click btn_signup");
        assertEquals("This user name is already taken.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordByEmailOrUnknownName() throws Exception {
        // An unknown name gets the server's not-registered toast. The user's e-mail address then
        // sends the reset mail, and OK returns to login.
        host = signUp(user).step("click forgot_password").step("type et_username nobody" + user)
                .step("click btn_confirm");
        assertEquals("This e-mail address is not registered.", ShadowToast.getTextOfLatestToast());
        host.step("type et_username " + user + "@mail.test").step("click btn_confirm");
        assertTrue(host.screen().contains("An e-mail to reset your password has been sent."));
        host.step("dialog OK");
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void resetPasswordByDeviceMacThenLogIn() throws Exception {
        host = signUp(user);
        cloudDevices(user, "02AB00000001", "DF");
        // tv_password_mac switches to resetting by a device MAC. "02AB0000" is too short and fails
        // the local check.
        host.step("click forgot_password").step("click tv_password_mac").step("type et_username " + user)
                .step("type et_mac 02AB0000").step("type et_password newpass1").step("click btn_confirm");
        assertTrue(host.screen().contains("The MAC address is not valid."));
        // A well-formed MAC that is not among the account's devices is refused by the server.
        host.step("dialog OK").step("type et_mac 02:AB:00:00:00:09").step("click btn_confirm");
        assertEquals("The user name or device MAC address is not registered.",
                ShadowToast.getTextOfLatestToast());
        // The device added by cloudDevices is accepted when written in lower case with colons. OK
        // returns to login with the user name filled in.
        host.step("type et_mac 02:ab:00:00:00:01").step("click btn_confirm").step("dialog OK");
        assertEquals(user, text(host, "edit_username"));
        logIn(host, "newpass1");
        assertTrue(host.current() instanceof MainActivity);
    }

    @Test
    public void changePasswordChecksOldAndRepeat() throws Exception {
        // Opens the side menu through btn_left and its row at position 1, then the change-password
        // form, and submits a wrong current password.
        host = logIn(signUp(user), "secret1").step("click btn_left").step("item listview_menu 1")
                .step("click label_change_password").step("type et_old_password wrong12")
                .step("type et_password newpass1").step("type et_rePassword newpass1").step("click btn_confirm");
        assertTrue(host.screen().contains("The current password is wrong."));
        host.step("dialog OK").step("type et_old_password secret1").step("type et_rePassword newpass2").step("click btn_confirm");
        assertTrue(host.screen().contains("The new passwords do not match."));
        host.step("dialog OK").step("click checkbox"); // the passwords shown, still as text
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((TextView) host.view("et_password")).getInputType());
        // The extra second lets the server's answer arrive.
        host.step("type et_rePassword newpass1").step("click btn_confirm").settle(1);
        assertTrue(host.screen().contains("Your password has been changed."));
        // The new password is checked directly against the cloud, not only through the screens.
        assertTrue(cloudLogIn(user, "newpass1").contains("\"success\":true"));
    }
}

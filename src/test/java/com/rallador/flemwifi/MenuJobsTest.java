/*
 * Runs the logged-in app end to end: the category tiles, the side menu's help, shop, settings,
 * about and feedback pages, and the dialog shown when the device library reports its port taken.
 * Every test starts the local CloudServer, puts the phone on Wi-Fi and resets the app singletons
 * for a user name unique to that run, so accounts and devices from other tests do not show. Most
 * tests sign up and log in through AccountJobsTest. They then move through the screens with
 * AppHost steps and check the screen text, the current activity, the preferences or the last
 * toast.
 */
package com.rallador.flemwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.rallador.flemwifi.sdk.widget.pulltorefresh.PullToRefreshBase;
import com.rallador.flemwifi.ui.AddDeviceActivity;
import com.rallador.flemwifi.ui.BuyActivity;
import com.rallador.flemwifi.ui.HelpActivity;
import com.rallador.flemwifi.ui.LoginActivity;
import com.rallador.flemwifi.ui.SocketMainActivity;
import com.rallador.flemwifi.utils.PreferenceUtil;
import com.rallador.rec.netlib.api.NetworkLibApi;
import com.rallador.rec.netlib.api.RecHttpApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The main screen, its side menu and the pages it opens, run through the screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String user;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        TestSupport.startCloud();
        TestSupport.onWifi();
        // nanoTime modulo 100000000 keeps the name to at most eight digits after the m while
        // giving each test its own account.
        user = "m" + System.nanoTime() % 100000000;
        // Stores this user name and drops the cached singletons, so the device cache is rebuilt
        // for this user before any screen opens.
        TestSupport.freshSingletons(user);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Signs up this test's user and logs the returned host in with the password the other account
     * tests use.
     */
    private AppHost logIn() throws Exception {
        return AccountJobsTest.logIn(AccountJobsTest.signUp(user), "secret1");
    }

    @Test
    public void mainScreenShowsCategoryTilesThatOpenTheirPages() throws Exception {
        host = AccountJobsTest.signUp(user);
        // Puts three devices on the user's cloud list before login, so the tile counts checked
        // next are counted from that list.
        AccountJobsTest.cloudDevices(user, "02AB00000001", "DF", "02AB00000002", "DE", "02AB00000004", "CF");
        AccountJobsTest.logIn(host, "secret1");
        // The whole screen dump is the failure message, so a wrong count shows what the screen
        // held.
        assertTrue(host.screen(), host.screen().contains("Sockets\n  2\n") && host.screen().contains("Routers\n  1\n"));
        host.step("click Sockets");
        assertTrue(host.current() instanceof SocketMainActivity);
        host.step("back").step("click Add device");
        assertTrue(host.current() instanceof AddDeviceActivity);
    }

    @Test
    public void sideMenuOpensHelpAndShopPages() throws Exception {
        // Menu items are chosen by position; in these tests 1 opens settings, 2 help, 3 about, 4
        // the shop and 5 feedback.
        host = logIn().step("click btn_left").step("item listview_menu 2");
        assertTrue(host.current() instanceof HelpActivity);
        assertTrue(shadowOf((WebView) host.view("mwebview")).getLastLoadedUrl().startsWith("http://www.help.example/"));
        host.step("back").step("item listview_menu 4");
        assertTrue(host.current() instanceof BuyActivity);
        assertEquals("http://www.shop.example/m2/index.php", shadowOf((WebView) host.view("mwebview")).getLastLoadedUrl());
    }

    @Test
    public void settingsTurnPushOnAndOffThenLogOut() throws Exception {
        PreferenceUtil ps = new PreferenceUtil(app);
        host = logIn().step("click btn_left").step("item listview_menu 1").step("click pushCheckBox");
        // Turning push on must store both the flag and a token in the preferences; turning it off
        // is checked only through the flag.
        assertTrue(ps.getPushFlag());
        assertNotNull(ps.getToken());
        host.step("click pushCheckBox");
        assertFalse(ps.getPushFlag());
        // The logout is confirmed in its dialog and given time to finish. The login screen must
        // then show an empty password field, and no password may be left in the preferences.
        host.step("click tv_logout").step("dialog OK").settle(1.5);
        assertTrue(host.current() instanceof LoginActivity);
        assertEquals("", AccountJobsTest.text(host, "edit_password"));
        assertNull(ps.getPassword());
    }

    @Test
    public void aboutShowsVersionAndInstallsNewerApk() throws Exception {
        host = logIn().step("click btn_left").step("item listview_menu 3");
        assertTrue(host.screen().contains("Version: 1.0"));
        // The update check and then the download each get time to finish. By the time the install
        // intent is read, the file it points to must already be non-empty.
        host.step("click btn_check_update").settle(1).step("dialog Update").settle(1.5);
        Intent installer = host.request();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(new File(installer.getData().getPath()).length() > 0);
    }

    @Test
    public void feedbackIsListedAddedRefreshedAndDeleted() throws Exception {
        // The first btn_add opens the editor; the second, with nothing typed, only raises the
        // toast checked next.
        host = logIn().step("click btn_left").step("item listview_menu 5").step("click btn_add").step("click btn_add");
        assertEquals("Please write your feedback first.", ShadowToast.getTextOfLatestToast());
        host.step("type edit_content Lamp is slow").step("click btn_add").settle(1);
        assertTrue(host.screen().contains("Lamp is slow"));

        // Adds an entry straight through RecHttpApi rather than through the page, and waits for
        // its callback, so only a refresh can make it appear on screen.
        RecHttpApi.getInstance().addFeedback("Sent from the web", AccountJobsTest.callback());
        AccountJobsTest.await();
        ((PullToRefreshBase<?>) host.view("listview")).setRefreshing();
        host.settle(1);
        assertTrue(host.screen().contains("Sent from the web"));

        // Long-clicking one entry and confirming must delete just that entry and leave the other
        // one listed.
        host.step("longclick Lamp is slow").step("dialog OK").settle(1);
        assertFalse(host.screen().contains("Lamp is slow"));
        assertTrue(host.screen().contains("Sent from the web"));

        // a refresh that the cloud refuses (the password was changed on another phone) still ends
        Field password = RecHttpApi.class.getDeclaredField("currentPassword");
        password.setAccessible(true);
        password.set(RecHttpApi.getInstance(), "changed");
        ((PullToRefreshBase<?>) host.view("listview")).setRefreshing();
        host.settle(1);
        // Restored before the assertion, so even a failure below leaves the singleton with the
        // password the later tests log in with.
        password.set(RecHttpApi.getInstance(), "secret1");
        assertTrue(host.screen(), host.screen().contains("Pull down to refresh"));
    }

    @Test
    public void portAlreadyBoundShowsDialogThenExits() throws Exception {
        host = new AppHost().launch();
        // Calls the library's private native-to-app entry point directly by reflection, as the
        // native side would. The message sent here must bring up the port_is_bound dialog.
        Method send = NetworkLibApi.class.getDeclaredMethod("lum_nativeSendJsonToApp", int.class, String.class);
        send.setAccessible(true);
        send.invoke(NetworkLibApi.getInstance(), 30, "{\"exceptionId\":0}");
        host.settle(1);
        assertTrue(host.screen().contains(app.getString(R.string.port_is_bound)));
        host.step("dialog OK");
        // After OK the app finishes, so no activity is left to show.
        assertTrue(host.screen().startsWith("(no screen)"));
    }
}

/*
 * Drives a device's own screens (detail, edit, router, push records) through AppHost step scripts.
 * Each test starts with the cloud running, Wi-Fi on, a newly signed-up user and the found devices
 * added, and closes the host afterwards. host.seen keeps the screen texts the host recorded, and
 * seen() scans them to catch states that are shown only briefly, such as upgrade progress.
 * offline() and TestSupport.onWifi() change the network mid-test to reach failure paths. pending()
 * reads a page's private handler to prove its delayed messages were removed. Cloud state is
 * checked with DeviceJobsTest's cloudDevice and awaitCloud.
 */
package com.rallador.flemwifi;

import static com.rallador.flemwifi.DeviceJobsTest.awaitCloud;
import static com.rallador.flemwifi.DeviceJobsTest.text;
import static com.rallador.flemwifi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.rallador.flemwifi.db.DeviceImageDao;
import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.db.PushRecordDao;
import com.rallador.flemwifi.sdk.widget.timepicker.CustomTimePicker;
import com.rallador.flemwifi.ui.PushRecordActivity;
import com.rallador.flemwifi.ui.SocketMainActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The jobs of a device's own screens (detail, edit, router, push records), run through the screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailJobsTest {
    /**
     * The host that drives the screens; it is created in setUp and closed in tearDown.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // The cloud must run before the sign-up, and Wi-Fi must be on before the device search in
        // addDevices.
        TestSupport.startCloud();
        TestSupport.onWifi();
        host = DeviceJobsTest.logIn("user" + System.nanoTime());
        DeviceJobsTest.addDevices(host);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * True if any recorded screen text contains the text, so a state that was replaced quickly
     * still counts.
     */
    private boolean seen(String text) {
        for (String screen : host.seen) {
            if (screen.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void detailSwitchesByIconHasTabsUpgradesFirmwareAndResets() throws Exception {
        // Tapping the device picture must switch the first outlet on; settle(1) gives the answer
        // time to arrive.
        host.step("click Sockets").step("click 02:AB:00:00:00:01").step("click device_image").settle(1);
        assertTrue(DeviceCache.getInstance().getDevice("02AB00000001").getOpenState()[0]);
        host.step("click radio_anti_thief");
        // The anti-thief radio must move the pager to page index 2.
        assertEquals(2, ((ViewPager) host.view("viewpager")).getCurrentItem());

        host.step("click btn_right").step("click btn_firmware_upgrade").step("dialog Update now");
        // Twenty settles of 0.1 s let each progress screen be recorded, so seen() can find the 40%
        // and restart states afterwards.
        for (int i = 0; i < 20; i++) {
            host.settle(0.1);
        }
        assertTrue(seen("40%") && seen("The device is restarting…\n  100%"));
        host.settle(2).step("dialog OK").step("click btn_right").step("click btn_firmware_upgrade");
        // Opening the upgrade page again must show the new firmware version.
        assertTrue(host.screen(), host.screen().contains("Version:1.3"));

        // off the network the device refuses the reset, and the page says so
        offline();
        // Off the network, the reset ends in the failure text and leaves the device in place.
        host.step("dialog OK").step("click btn_right").step("click btn_reset_factory").step("dialog OK").settle(1);
        assertTrue(host.screen(), host.screen().contains("The factory reset failed."));
        TestSupport.onWifi();
        // Back on Wi-Fi, the reset returns to the socket list without the device, and the cloud
        // must drop it too.
        host.step("dialog OK").step("click btn_right").step("click btn_reset_factory").step("dialog OK");
        assertTrue(host.current() instanceof SocketMainActivity);
        assertFalse(host.screen().contains("02:AB:00:00:00:01"));
        awaitCloud("02AB00000001", null, null);
    }

    @Test
    public void editRenamesOutletsAndOwnPicturesReachTheCloudAndComeBackAfterLogin() throws Exception {
        // A 64x48 PNG that serves as the answer to both the camera and the gallery request.
        File photo = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Renames the first socket "Desk" and picks grid picture 3; the cloud later must show
        // imageName "3.png" for it.
        host.step("click Sockets").step("click 02:AB:00:00:00:01").step("click btn_right").step("click btn_edit")
                .step("type et_device_name Desk").step("item gridview 3").step("click btn_save").step("back").step("back");
        // On the switch, the second outlet gets a photo and the name "Fan"; the detail screen must
        // then show "Fan" in its title.
        host.step("click Switches").step("click Socket 2").step("click btn_right").step("click btn_edit")
                .step("item gridview 12").step("dialog Take a photo").step("answer " + photo).step("click btn_save")
                .step("type et_device_name Fan").step("click btn_save");
        assertTrue(host.screen(), host.screen().startsWith("SocketDetailActivity\n  Fan\n"));
        // The switch itself (02AB00000003) then gets a picture chosen from the gallery.
        host.step("back").step("click 02:AB:00:00:00:03").step("click btn_right").step("click btn_edit")
                .step("item gridview 12").step("dialog Choose from gallery").step("answer " + photo)
                .step("click btn_save").step("click btn_save");

        awaitCloud("02AB00000001", "imageName", "3.png");
        assertEquals("Desk", DeviceJobsTest.cloudDevice("02AB00000001").getString("deviceName"));
        awaitCloud("02AB00000003", "deviceName2", "Fan");
        waitFor(new Callable<Boolean>() { // the first outlet's own picture is a later upload than the name
            public Boolean call() throws Exception {
                // A grid picture name such as "3.png" has 5 characters, so a length over 6 shows
                // that an own picture's name has replaced it.
                return DeviceJobsTest.cloudDevice("02AB00000003").getString("imageName").length() > 6;
            }
        });
        JSONObject d2 = DeviceJobsTest.cloudDevice("02AB00000003");
        // The local files are named as the cloud names them, so they can be deleted and expected
        // back after the next login.
        File own = new File(MApplication.getInstance().getImgDir(), d2.getString("imageName"));
        final File own2 = new File(MApplication.getInstance().getImgDir(), d2.getString("imageName2"));
        // Waits until no picture is left to upload, so the local copies are deleted only after the
        // cloud has them.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new DeviceImageDao().getUnsynchList().isEmpty();
            }
        });

        // the pictures are gone from this phone; logging in again brings them back from the cloud
        assertTrue(own.delete() && own2.delete());
        // Logs out from the menu and logs in again with the same user; the login must download the
        // missing pictures.
        for (String step : new String[] {"back", "back", "item listview_menu 1", "click tv_logout", "dialog OK",
                "type edit_password secret1", "click btn_login"}) {
            host.step(step);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return own2.length() > 0;
            }
        });
        assertTrue(own.length() > 0);
    }

    @Test
    public void routerRestartsNowAndKeepsItsRestartTimeAndPowerOffWindow() throws Exception {
        // Tapping the router picture and confirming must show the restart message, and after 8 s
        // the message must be gone.
        host.step("click Routers").step("click 02:AB:00:00:00:04").step("click mDeviceImage").step("dialog OK");
        assertTrue(host.screen().contains("The router is restarting"));
        host.settle(8);
        assertFalse(host.screen().contains("The router is restarting"));

        // Sets the restart time to 04:30, then a power-off window from 23:00 to 05:00 on Monday
        // only.
        host.step("click linear_restart");
        setTime(host, "picker_off", 4, 30);
        host.step("click tv_enter").step("click linear_poweroff");
        setTime(host, "picker_off_from", 23, 0);
        setTime(host, "picker_off_to", 5, 0);
        host.step("click cb_mo").step("click tv_enter").step("dialog OK");
        // Reopening the router page must read back the saved times and day.
        host.step("back").step("click 02:AB:00:00:00:04").settle(1);
        assertEquals("04:30", text(host, "tv_alarm"));
        assertEquals("23:00 - 05:00", text(host, "tv_power_time"));
        assertEquals("Mon", text(host, "tv_power_week").trim());

        // leaving while it restarts ends the page's polling for the router's return
        Activity router = host.current();
        // Leaving during a restart must remove the page's pending message of kind 6.
        host.step("click mDeviceImage").step("dialog OK").step("back");
        assertFalse(pending(router, 6));
        // off the network the router refuses a new restart time: it is said, and it keeps the old one
        host.step("click 02:AB:00:00:00:04");
        offline();
        // Off the network, saving 06:00 must show tip_save_failed, and on reopening the page still
        // shows 04:30.
        host.step("click linear_restart");
        setTime(host, "picker_off", 6, 0);
        host.step("click tv_enter").settle(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_save_failed), ShadowToast.getTextOfLatestToast());
        TestSupport.onWifi();
        host.step("back").step("click 02:AB:00:00:00:04").settle(1);
        assertEquals("04:30", text(host, "tv_alarm"));
        // a reset that succeeds leaves no timeout hint behind
        router = host.current();
        // A successful reset must finish the page and leave no message of kind 5 pending.
        host.step("click btn_right").step("click btn_reset_factory").step("dialog OK").settle(1);
        assertTrue(router.isFinishing() && !pending(router, 5));
    }

    /** Whether the page's handler still holds a message of this kind. */
    private static boolean pending(Activity page, int what) throws Exception {
        // getDeclaredField searches only the page's own class, so the page class itself must
        // declare mHandler; otherwise this throws NoSuchFieldException.
        Field handler = page.getClass().getDeclaredField("mHandler");
        handler.setAccessible(true);
        return ((Handler) handler.get(page)).hasMessages(what);
    }

    /** Takes the phone off every network, as the network-change receiver tells the library. */
    private static void offline() {
        // With no active network set, setNetworkIp makes the library pick up the change, as the
        // network-change receiver would.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        NetLibApi.getInstance().setNetworkIp();
    }

    /** Turns the wheels of a time picker. */
    private static void setTime(AppHost host, String picker, int hour, int minute) {
        ((CustomTimePicker) host.view(picker)).setCurrentHour(hour);
        ((CustomTimePicker) host.view(picker)).setCurrentMinute(minute);
    }

    @Test
    public void pushRecordsOpenFromTheNotificationMarkReadSwitchPushAndDelete() throws Exception {
        // Push is switched on in the menu first, then the first outlet is switched, so the pushed
        // event matches a known device.
        host.step("item listview_menu 1").step("click pushCheckBox").step("back");
        host.step("click Sockets").step("click 02:AB:00:00:00:01").step("click device_image").settle(1);
        Context app = RuntimeEnvironment.getApplication();
        JSONObject event = new JSONObject().fluentPut("macAddr", "02AB00000001").fluentPut("eventType", 1)
                .fluentPut("eventData1", 1).fluentPut("eventFlag", 0).fluentPut("eventTime", 1700000000);
        // A push text message whose custom content carries the event JSON under "data"; tapping
        // its notification must open PushRecordActivity.
        XGPushManager.sendTextMessage(app, "The timer switched Socket on",
                new JSONObject().fluentPut("data", event.toJSONString()).toJSONString());
        host.settle(1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        host.settle(1);

        assertTrue(host.current() instanceof PushRecordActivity);
        assertTrue(host.screen(), host.screen().contains("The socket was switched on.")
                && host.screen().contains("The timer switched the socket on."));
        // Opening the records must clear the notification and mark the device's records as read.
        assertEquals(0, shadowOf(nm).size());
        assertTrue(new PushRecordDao().getUnReadPushList("02AB00000001").isEmpty());

        // btn_push must switch push off for the first outlet.
        host.step("click btn_push");
        assertFalse(DeviceCache.getInstance().getDevice("02AB00000001").getPushOpenState()[0]);
        // Selecting all and confirming the delete must leave no records for outlet 0 and none on
        // the screen.
        host.step("click btn_right").step("click cb_selectAll").step("click iv_delete").step("click Delete");
        assertTrue(new PushRecordDao().getPushList("02AB00000001", 0).isEmpty());
        assertFalse(host.screen().contains("switched"));

        // the records of a device that is no longer here: the page closes
        host.step("back");
        // Records of a MAC that no device has must close the page at once.
        PageManager.startPushRecordAct(host.current(), "02AB000000FF", 0);
        host.settle(1);
        assertFalse(host.current() instanceof PushRecordActivity);
    }
}

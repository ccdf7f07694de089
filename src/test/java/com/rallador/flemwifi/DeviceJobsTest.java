/*
 * Runs the add-device screen and a category's device list through AppHost scripts against the
 * cloud started by TestSupport.startCloud. setUp gives the phone a connected Wi-Fi named "home",
 * marks it online and signs up a new user. The static helpers (logIn, addDevices, text,
 * cloudDevice, awaitCloud) are also used by DeviceDetailJobsTest, so their steps and waits hold
 * for both classes. Cloud state is read by fetching the logged-in user's device list and matching
 * macAddress, polled through waitFor until it reaches the expected value.
 */
package com.rallador.flemwifi;

import static com.rallador.flemwifi.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.sdk.widget.drag.DragSortListView;
import com.rallador.flemwifi.sdk.widget.pulltorefresh.PullToRefreshDragListView;
import com.rallador.flemwifi.ui.MainActivity;
import com.rallador.flemwifi.ui.SocketMainActivity;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The jobs of the add-device screen and of a category's device list, run through the screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * The host that drives the screens; it is created in setUp and closed in tearDown.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        TestSupport.startCloud();
        // The SSID is set on the Wi-Fi connection info so the add-device screen can prefill it;
        // the first test checks for "home".
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        TestSupport.onWifi();
        host = logIn("user" + System.nanoTime());
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** A new user signs up and logs in, as scripts/signup-login.txt does. */
    static AppHost logIn(String user) throws Exception {
        // Resets the shared singletons for this user before launching, then signs up, dismisses
        // the dialog and logs in with the same password; settle(2) lets the login finish.
        TestSupport.freshSingletons(user);
        AppHost host = new AppHost().launch();
        for (String step : new String[] {"click btn_signup", "type et_username " + user, "type et_password secret1",
                "type et_password_again secret1", "type et_email " + user + "@mail.test", "click btn_signup",
                "dialog OK", "type edit_username " + user, "type edit_password secret1", "click btn_login"}) {
            host.step(step);
        }
        return host.settle(2);
    }

    /** Adds the devices on the stand-in network through the add-device screen. */
    static void addDevices(AppHost host) throws Exception {
        // A search with the Wi-Fi password; the 3 s settle covers the search and the return to the
        // main screen.
        host.step("click Add device").step("type et_password wifipass").step("click btn_search").settle(3);
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    static String text(AppHost host, String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /** The device as the cloud stand-in holds it for the logged-in user, or null. */
    static JSONObject cloudDevice(String mac) throws Exception {
        // A single-slot answer filled only by onSuccess, so a failed request leaves it null and
        // the wait below does not end on it.
        final String[] answer = new String[1];
        RecHttpApi.getInstance().getWIFIDeviceList(new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                answer[0] = data;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // The body must be JSON with a "list" array; the match is on macAddress written without
        // colons, such as "02AB00000001".
        for (Object device : JSON.parseObject(answer[0]).getJSONArray("list")) {
            if (mac.equals(((JSONObject) device).getString("macAddress"))) {
                return (JSONObject) device;
            }
        }
        return null;
    }

    /** Waits until the cloud holds the device with this field value, or (for a null field) no longer holds it. */
    static void awaitCloud(final String mac, final String field, final Object value) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONObject device = cloudDevice(mac);
                // A null field waits for the device to disappear. Otherwise value.equals compares
                // boxed values: awaitCloud(mac, "orderNumber", 0) passes Integer 0, which matches
                // only if the parsed field is also an Integer.
                return field == null ? device == null : device != null && value.equals(device.get(field));
            }
        });
    }

    @Test
    public void addDeviceSearchesWithTheRememberedPasswordAndQueuesWhatItFinds() throws Exception {
        host.step("click Add device");
        // The screen must prefill the connected Wi-Fi's name.
        assertEquals("home", text(host, "et_wifi_ssid"));
        host.step("type et_password wifipass").step("click btn_search").settle(3);

        assertTrue(host.current() instanceof MainActivity);
        // Two sockets, one switch and one router must be listed, each category marked New.
        assertTrue(host.screen(), host.screen().contains("Sockets\n  2\n  New\n  Switches\n  1\n  New\n  Routers\n  1"));
        for (String mac : new String[] {"02AB00000001", "02AB00000002", "02AB00000003", "02AB00000004"}) {
            awaitCloud(mac, "macAddress", mac);
        }
        // Opening the screen again must show the password used in the last search.
        host.step("click Add device");
        assertEquals("wifipass", text(host, "et_password"));
    }

    @Test
    public void searchThatFindsNothingEndsWithItsMessage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The only network is mobile and connected, and setNetworkIp passes that on to the
        // library, so the search finds nothing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NetLibApi.getInstance().setNetworkIp();
        host.step("click Add device").step("type et_wifi_ssid home").view("btn_search").performClick();
        // the user leaves the screen while it searches; the search's end still closes it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.current());
        host.settle(3);

        assertTrue(host.current() instanceof MainActivity);
        assertEquals("No device was found.", ShadowToast.getTextOfLatestToast());
        assertFalse(host.screen().contains("Sockets"));
    }

    @Test
    public void listRefreshesAndSwitchesOneOutletOrAll() throws Exception {
        addDevices(host);
        host.step("click Switches");
        Device d2 = DeviceCache.getInstance().getDevice("02AB00000003");
        // Offline with no IP until the refresh; btn_right must restore both, with IP 127.0.0.12.
        d2.setUdpOnline(false); // a stale state, until the refresh
        d2.setIp(null);
        host.step("click btn_right").settle(1);
        assertTrue(d2.isUdpOnline());
        assertEquals("127.0.0.12", d2.getIp());

        // Tapping the second outlet only flips that outlet: {false, true}.
        host.step("click mSwitchItem2").settle(1);
        assertArrayEquals(new boolean[] {false, true}, d2.getOpenState());
        host.step("click btn_all_open").settle(1);
        assertArrayEquals(new boolean[] {true, true}, d2.getOpenState());
        host.step("click btn_all_close").settle(1);
        assertArrayEquals(new boolean[] {false, false}, d2.getOpenState());

        // Wi-Fi drops just after a tap on the second outlet: its wait ends after 3 s all the same
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        host.view("mSwitchItem2").performClick();
        shadowOf(cm).setActiveNetworkInfo(null);
        NetLibApi.getInstance().setNetworkIp();
        host.settle(2);
        assertFalse(d2.isUdpOnline());
        assertArrayEquals(new boolean[] {false, false}, d2.getIsWaitForSwitch());
    }

    @Test
    public void accountListSkipsD3AndBadMacsAndAnOfflineDeviceOnlyWarns() throws Exception {
        // the account's devices as another phone left them: offline, D3, and a bad MAC
        final List<String> answers = new ArrayList<String>();
        HttpUtils.HttpCallback callback = new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                answers.add(data);
            }
        };
        // Three devices are put into the account directly: a DF socket, a D3 and a MAC containing
        // 'Z'. After logging in again, only the first may appear, as one socket.
        String[][] devices = {{"02AB00000005", "DF"}, {"02AB00000006", "D3"}, {"02AB0000000Z", "DF"}};
        for (String[] d : devices) {
            RecHttpApi.getInstance().editDevice(d[0], d[1], "F1", "5B7F3D20", "Hall", "", "", "", 0, 0L, 0, callback);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() == 3;
            }
        });
        for (String step : new String[] {"item listview_menu 1", "click tv_logout", "dialog OK",
                "type edit_password secret1", "click btn_login"}) {
            host.step(step);
        }
        host.settle(2);
        assertTrue(host.screen(), host.screen().contains("Sockets\n  1\n  Add device"));

        // Opening the offline socket and tapping its outlet must both only show the offline toast
        // and stay on the list.
        host.step("click Sockets").step("click 02:AB:00:00:00:05");
        assertEquals("The device is offline.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        host.step("click mSwitchItem1");
        assertEquals("The device is offline.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof SocketMainActivity);
    }

    @Test
    public void editModeReordersAndDeletesAndTheCloudFollows() throws Exception {
        addDevices(host);
        // A long click enters edit mode, where rows show drag handles and check boxes.
        host.step("click Sockets").step("longclick 02:AB:00:00:00:01");
        // Dragging row 1 onto row 0 swaps the two sockets, and the cloud must get orderNumber 0
        // and 1 for them.
        drag(host, 1, 0);
        assertTrue(host.screen(), host.screen().contains("02:AB:00:00:00:02\n  Socket\n  02:AB:00:00:00:01"));
        awaitCloud("02AB00000002", "orderNumber", 0);
        awaitCloud("02AB00000001", "orderNumber", 1);

        // Checking the first row (now 02AB00000002) and confirming the delete removes only that
        // device, from the screen and from the cloud.
        host.step("click mCheckBox").step("click btn_delete").step("click Delete").settle(1);
        assertFalse(host.screen().contains("02:AB:00:00:00:02"));
        awaitCloud("02AB00000002", null, null);
        assertTrue(cloudDevice("02AB00000001") != null);
    }

    /** Drags a row of the device list by its handle onto another row. */
    private static void drag(AppHost host, int from, int to) throws Exception {
        DragSortListView list = ((PullToRefreshDragListView) host.view("listview")).getRefreshableView();
        View handle = list.getChildAt(from).findViewById(R.id.mDragImage);
        Rect start = new Rect();
        // The handle's bounds are turned into list coordinates, so the touch starts on the
        // handle's centre.
        handle.getDrawingRect(start);
        list.offsetDescendantRectToMyCoords(handle, start);
        long time = SystemClock.uptimeMillis();
        // One pixel below the target row's top, so the pointer lands inside that row.
        int end = list.getChildAt(to).getTop() + 1;
        int[][] moves = {{MotionEvent.ACTION_DOWN, start.centerY()}, {MotionEvent.ACTION_MOVE, end}, {MotionEvent.ACTION_UP, end}};
        for (int[] move : moves) {
            // Down, move and up share one timestamp and the start's x, and only the y changes, so
            // the list sees a straight vertical drag.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, move[0], start.centerX(), move[1], 0));
        }
        host.settle(1);
    }
}

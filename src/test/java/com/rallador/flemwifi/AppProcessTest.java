/*
 * Exercises app-wide work that runs outside any screen: start-up wiring and crash logging, the
 * background device sync against the cloud started by TestSupport.startCloud, a device list
 * answered with HTML, device search and switching through NetLibApi, and push-message handling.
 * Every test begins from the application Robolectric provides and from TestSupport.freshSingletons
 * for "tester". HTTP helpers share one answer slot: callback() clears it, a request fills it on
 * success, and awaitAnswer() polls it through waitFor. So each request needs its own callback()
 * before awaiting, and the requests must run one after another.
 */
package com.rallador.flemwifi;

import static com.rallador.flemwifi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.api.NetLibCallbackImpl;
import com.rallador.flemwifi.db.DBHelper;
import com.rallador.flemwifi.db.DeviceDao;
import com.rallador.flemwifi.db.DeviceImageDao;
import com.rallador.flemwifi.db.PushRecordDao;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.DeviceImage;
import com.rallador.flemwifi.service.DeviceSynchService;
import com.rallador.flemwifi.utils.PreferenceUtil;
import com.rallador.rec.netlib.api.NetworkLibHandler;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppProcessTest {
    /**
     * The running application, cast to MApplication so the tests can reach its log and image
     * directories.
     */
    private MApplication app;

    @Before
    public void setUp() throws Exception {
        app = (MApplication) RuntimeEnvironment.getApplication();
        TestSupport.freshSingletons("tester");
    }

    /** The body of the last HTTP answer. */
    private final String[] answer = new String[1];

    /**
     * Clears the slot before handing out the callback, so awaitAnswer cannot return the body of an
     * earlier request. Only onSuccess is overridden, so an error answer never fills the slot.
     */
    private HttpUtils.HttpCallback callback() {
        answer[0] = null;
        return new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                answer[0] = data;
            }
        };
    }

    /**
     * Returns the first non-null body that the current callback() stored, polling through waitFor
     * until it appears.
     */
    private String awaitAnswer() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    /**
     * The registration answer is awaited but not checked, so the login that follows must report
     * "success":true for the test to go on. The name is then stored as the app's current user.
     */
    private void logIn(String user) throws Exception {
        RecHttpApi.getInstance().register(user, "secret1", user + "@mail.test", callback());
        awaitAnswer();
        RecHttpApi.getInstance().login(user, "secret1", "US", "1.0", "YOUR_APP_ID", callback());
        assertTrue(awaitAnswer().contains("\"success\":true"));
        new PreferenceUtil(app).setUsername(user);
    }

    /**
     * A plain substring test on the whole list body, so the MAC counts if it appears anywhere in
     * the answer.
     */
    private boolean cloudListHas(String mac) throws Exception {
        RecHttpApi.getInstance().getWIFIDeviceList(callback());
        return awaitAnswer().contains(mac);
    }

    /**
     * An unsaved Device with fixed type, company, auth code and name; only the MAC differs between
     * calls.
     */
    private Device socket(String mac) {
        Device device = new Device();
        device.setMacAddr(mac);
        device.setDeviceType("DF");
        device.setCompanyCode("F1");
        device.setAuthCode("3F9A61C2");
        device.setDeviceName("Plug");
        return device;
    }

    @Test
    public void applicationStartsWithDatabaseNativeLibraryAndCrashLog() throws Exception {
        assertNotNull(DBHelper.getInstance());
        assertTrue(NetworkLibHandler.getNetLibCallback() instanceof NetLibCallbackImpl);

        // The uncaught exception ends this thread only, and the app's crash handling must have
        // written a log file whose name starts with "crash" and that holds the message by the time
        // join returns.
        Thread crashing = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("crash for the log");
            }
        });
        crashing.start();
        crashing.join();
        boolean logged = false;
        for (File f : app.getLogDir().listFiles()) {
            logged |= f.getName().startsWith("crash")
                    && new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("crash for the log");
        }
        assertTrue(logged);
    }

    @Test
    public void addedDeviceIsUploadedThenItsDeleteToo() throws Exception {
        TestSupport.startCloud();
        final String mac = "0A0B0C0D0E01";
        String other = "other" + System.nanoTime(); // another account on this phone, with its own unsent add
        new PreferenceUtil(app).setUsername(other);
        // Stored while the other account is current. The end of the test switches back to that
        // account and expects this row to still be its first unsent device, so the sync may upload
        // only the logged-in user's devices.
        new DeviceDao().addDevice(socket(mac), true);
        logIn("sync" + System.nanoTime());
        final Device device = socket(mac);
        // Adding through DeviceCache must queue the device for upload: the first wait below needs
        // it in the cloud list and the local unsent list to be empty.
        DeviceCache.getInstance().addDevice(device);
        // an own picture that the cloud refuses, as the password was changed on another phone, stays queued
        Field password = RecHttpApi.class.getDeclaredField("currentPassword");
        password.setAccessible(true);
        // Overwrites RecHttpApi's private password by reflection, so the cloud refuses the
        // requests that carry it, here the picture upload.
        password.set(RecHttpApi.getInstance(), "changed");
        // A one-byte file, so the image record points at a file that exists in the app's image
        // directory.
        Files.write(new File(app.getImgDir(), "own.png").toPath(), new byte[] {1});
        DeviceImage image = new DeviceImage();
        image.setImageName("own.png");
        new DeviceImageDao().addImage(image);

        // Only create() is called, so the service has to start its sync work from its creation
        // alone.
        ServiceController<DeviceSynchService> service = Robolectric.buildService(DeviceSynchService.class).create();
        try {
            // 100 rounds of idling the main looper and sleeping 20 ms give about 2 s for the
            // service's work while the password is still wrong.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The refused picture must still be queued, exactly one record.
            assertEquals(1, new DeviceImageDao().getUnsynchList().size());
            // With the right password back, the queued uploads can succeed.
            password.set(RecHttpApi.getInstance(), "secret1");
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return cloudListHas(mac) && new DeviceDao().getUnsynchList().isEmpty();
                }
            });
            // Only marked for delete here; the running service must remove it from the cloud and
            // drop the local row, and by then the picture queue must also be empty.
            new DeviceDao().markDeviceDelete(device);
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return !cloudListHas(mac) && new DeviceDao().getByMac(mac) == null
                            && new DeviceImageDao().getUnsynchList().isEmpty();
                }
            });
        } finally {
            // In finally, so the service is destroyed even when a wait fails.
            service.destroy();
        }
        new PreferenceUtil(app).setUsername(other);
        assertEquals(mac, new DeviceDao().getUnsynchList().get(0).getMacAddr());
    }

    @Test
    public void deviceListThatIsNotJsonEndsInError() throws Exception {
        // a Wi-Fi that answers every request with its sign-in page
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers status 200 with an HTML page, so only the body shows that this is not
        // the cloud.
        portal.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] page = "<html>Sign in to this Wi-Fi</html>".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            }
        });
        portal.start();
        // HTTP_DOMAIN is a private static field; it is saved and replaced so the request goes to
        // this server on the port the system chose for port 0.
        Field domain = RecHttpApi.class.getDeclaredField("HTTP_DOMAIN");
        domain.setAccessible(true);
        Object cloud = domain.get(null);
        domain.set(null, "http://127.0.0.1:" + portal.getAddress().getPort());
        try {
            RecHttpApi.getInstance().getWIFIDeviceList(new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String data) {
                    answer[0] = "answered";
                }

                @Override
                public void onError(String msg) {
                    answer[0] = "error";
                }
            });
            // A 200 answer whose body is not JSON must end in onError, not onSuccess.
            assertEquals("error", awaitAnswer());
        } finally {
            // The cloud domain is restored before the server stops, even when the assertion fails.
            domain.set(null, cloud);
            portal.stop(0);
        }
    }

    @Test
    public void foundDeviceAndItsSwitchReachDeviceCache() throws Exception {
        TestSupport.onWifi();
        NetLibApi.getInstance().searchDevice("home", "wifi-pass", 45);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The search must place the found device into DeviceCache under its MAC without
                // colons.
                return DeviceCache.getInstance().getDevice("02AB00000001") != null;
            }
        });
        final Device device = DeviceCache.getInstance().getDevice("02AB00000001");
        // The wait below needs the first outlet's open state to turn true once the control command
        // is answered.
        NetLibApi.getInstance().controlDevice(device, 0, 255);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return device.getOpenState()[0];
            }
        });
    }

    @Test
    public void pushNotificationOfKnownDeviceIsRecordedAndShown() throws Exception {
        // Push display is switched on in preferences, and the device is stored, so the message
        // belongs to a known device.
        new PreferenceUtil(app).setPushFlag(true);
        new DeviceDao().addDevice(socket("02AB00000001"), true);

        HashMap<Object, Object> custom = new HashMap<Object, Object>();
        // The push record below is found by this macAddr and eventTime, so both must be read from
        // the "data" JSON.
        custom.put("data", "{\"macAddr\":\"02AB00000001\",\"eventType\":4,\"eventData1\":1,\"eventFlag\":0,\"eventTime\":1700000000}");
        custom.put("content", "Plug switched on");
        XGLocalMessage message = new XGLocalMessage();
        message.setTitle("FLEM WiFi");
        message.setContent("Plug switched on");
        message.setCustomContent(custom);
        XGPushManager.addLocalNotification(app, message);

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new PushRecordDao().getPushRecord("02AB00000001", 0, 1700000000L) != null;
            }
        });
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must have been posted for the message.
        assertEquals(1, shadowOf(nm).size());
        // Handling the push must not have added a device row under this other MAC.
        assertNull(new DeviceDao().getByMac("02AB00000009"));

        // tapped while no task of the app runs: the app is opened on that device's records
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        // Idling the main looper runs the pending intent's start, and the activity started next
        // must carry the device's MAC as extra "mac".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("02AB00000001", shadowOf(app).getNextStartedActivity().getStringExtra("mac"));
    }
}

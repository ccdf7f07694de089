/*
 * Holds the helpers the screen tests call before driving the app: startCloud once per JVM, onWifi,
 * and freshSingletons for each new user. waitFor serves conditions that become true through work
 * on the main looper. The CloudServer is kept in a static field, so every test class talks to the
 * same server and its accounts persist across tests.
 */
package com.rallador.flemwifi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.api.NetLibResultHandler;
import com.rallador.flemwifi.utils.PreferenceUtil;
import com.rallador.stub.cloud.CloudServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.Callable;

/** Shared by the tests: waiting on the main looper, a fresh app state, and the cloud stand-in. */
public final class TestSupport {
    private static CloudServer cloud;

    private TestSupport() {
    }

    /** Idles the main looper until the condition holds, for up to 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1000 rounds of idling plus a 20 ms sleep bound the wait at roughly 20 seconds, plus the
        // time spent idling.
        for (int i = 0; i < 1000; i++) {
            // Idling runs the main thread's queued work first, so the condition sees callbacks
            // posted there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * Robolectric makes a new application for every test, but the app's singletons keep the
     * preferences and DAOs of the first one: drop them, so they are built again for this one, with
     * this user's devices.
     */
    public static void freshSingletons(String username) throws Exception {
        // Written before the singletons are dropped, so what they rebuild reads this user.
        new PreferenceUtil(RuntimeEnvironment.getApplication()).setUsername(username);
        for (Class<?> c : new Class<?>[] {NetLibResultHandler.class, DeviceCache.class}) {
            // Clearing each static instance field makes the next getInstance build a new object
            // from the current application.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Builds the new cache at once and fills it with the devices stored for this user.
        DeviceCache.getInstance().addDeviceListToCache();
    }

    /** Puts the phone on Wi-Fi and tells the device library, as the network-change receiver does. */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Lets the device library pick up the Wi-Fi state set just above.
        NetLibApi.getInstance().setNetworkIp();
    }

    /** The cloud stand-in on the port that the rec.http.domain setting names; started once. */
    public static synchronized void startCloud() throws Exception {
        // synchronized together with the null check starts at most one server per JVM; later calls
        // return at once.
        if (cloud == null) {
            // Only the port of the rec.http.domain system property is used, because the server
            // always binds 127.0.0.1.
            int port = URI.create(System.getProperty("rec.http.domain")).getPort();
            cloud = CloudServer.start(port, new File("stubs/cloud"));
        }
    }
}

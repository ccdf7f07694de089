/*
 * Calls NetworkLibApi directly, without the app's screens, to check its commands, their replies
 * and the callbacks. setUp swaps the app's callback for a proxy that records each callback's name
 * and first argument, and asserts that it runs on the main thread. await idles the main looper
 * until a call of the wanted name is recorded, then removes that call. Command tests first
 * register one device with cmdAddDevices, and tearDown undoes init and puts the app's callback
 * back for the tests that follow.
 */
package com.rallador.rec.netlib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rallador.rec.netlib.param.CmdAddDevicesChild;
import com.rallador.rec.netlib.param.CmdAddDevicesParameter;
import com.rallador.rec.netlib.param.CmdControlDeviceParameter;
import com.rallador.rec.netlib.param.CmdGetDeviceStatusParameter;
import com.rallador.rec.netlib.param.CmdSetAlarmParameter;
import com.rallador.rec.netlib.result.CmdCommonSendResult;
import com.rallador.rec.netlib.result.CmdDeviceStatusResult;
import com.rallador.rec.netlib.result.CmdSetAlarmResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkLibApiTest {
    private static final String MAC = "02AB00000001";

    /** Callback methods called, by name, each with its result. */
    private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());
    private NetworkLibApi api;
    private NetworkLibCallback appCallback;

    @Before
    public void setUp() {
        // Saved so tearDown can restore it, since the library is a singleton shared with the app's
        // tests.
        appCallback = NetworkLibHandler.getNetLibCallback();
        api = NetworkLibApi.getInstance();
        api.setNetLibCallback((NetworkLibCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {NetworkLibCallback.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Only methods declared by NetworkLibCallback are recorded; every call on
                        // the proxy returns null.
                        if (method.getDeclaringClass() == NetworkLibCallback.class) {
                            // A callback arriving off the main thread fails here, so the library
                            // must deliver its callbacks through the main looper.
                            assertTrue(Looper.myLooper() == Looper.getMainLooper());
                            calls.add(new Object[] {method.getName(), args[0]});
                        }
                        return null;
                    }
                }));
        api.init(0);
    }

    @After
    public void tearDown() {
        api.deInit();
        api.setNetLibCallback(appCallback);
    }

    private Object await(String callback) throws InterruptedException {
        // 100 rounds of 20 ms bound the wait at about 2 seconds.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A synchronized list still needs its lock held by hand while iterating. The loop
            // returns right after removing, so it never continues over the changed list.
            synchronized (calls) {
                for (Object[] call : calls) {
                    if (call[0].equals(callback)) {
                        calls.remove(call);
                        return call[1];
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + callback);
    }

    private void addDevice() {
        CmdAddDevicesChild child = new CmdAddDevicesChild();
        child.setMacAddr(MAC);
        child.setCompanyCode("F1");
        child.setDeviceType("DF");
        child.setAuthCode("3F9A61C2");
        CmdAddDevicesParameter param = new CmdAddDevicesParameter();
        param.setApiID(36);
        param.setApiDescription("addDevices");
        param.setList(Collections.singletonList(child));
        // isResult reports only that the command was taken; the device's answers come later
        // through callbacks.
        assertTrue(api.cmdAddDevices(param).isResult());
    }

    @Test
    public void switchedPinIsReportedAndQueried() throws Exception {
        addDevice();
        CmdControlDeviceParameter control = new CmdControlDeviceParameter();
        control.setApiID(7);
        control.setApiDescription("setBright");
        control.setMacAddr(MAC);
        control.setPinIndex(0);
        // Sets pin 0 to 255; both the reply callback and the status query that follows must report
        // 255.
        control.setBrightLevel(255);
        assertTrue(api.cmdControlDevice(control).isResult());
        assertEquals(255, ((CmdDeviceStatusResult) await("onCmdControlDeviceCallback")).getBrightLevel());

        CmdGetDeviceStatusParameter query = new CmdGetDeviceStatusParameter();
        query.setApiID(8);
        query.setApiDescription("getBright");
        query.setMacAddr(MAC);
        query.setPinIndex(0);
        api.cmdGetDeviceStatus(query);
        CmdDeviceStatusResult status = (CmdDeviceStatusResult) await("onCmdGetDeviceStatusCallback");
        assertEquals(MAC, status.getMacAddr());
        assertEquals(0, status.getPinIndex());
        assertEquals(255, status.getBrightLevel());
        // Being online over either transport is enough.
        assertTrue(status.isTcpOnline() || status.isUdpOnline());
    }

    @Test
    public void wrongApiIdIsRefusedWithoutNativeCall() throws Exception {
        addDevice();
        CmdControlDeviceParameter control = new CmdControlDeviceParameter();
        // Api ID 8 is the one the status query uses above, so cmdControlDevice must refuse it
        // before anything is sent; the quiet period below checks that no callback follows.
        control.setApiID(8);
        control.setMacAddr(MAC);
        control.setBrightLevel(255);
        CmdCommonSendResult res = api.cmdControlDevice(control);
        assertFalse(res.isResult());
        assertEquals("apiID error", res.getException());
        // 200 ms and then an idle give any stray callback time to reach calls.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void unparsableReplyIsDropped() throws Exception {
        Method send = NetworkLibApi.class.getDeclaredMethod("lum_nativeSendJsonToApp", int.class, String.class);
        send.setAccessible(true);
        // A malformed reply with code 8 must be dropped without a callback, while the valid one
        // right after still arrives.
        send.invoke(api, 8, "{not json");
        send.invoke(api, 8, "{\"macAddr\":\"" + MAC + "\",\"pinIndex\":1,\"brightLevel\":0}");
        assertEquals(1, ((CmdDeviceStatusResult) await("onCmdGetDeviceStatusCallback")).getPinIndex());
        // Empty once the one valid reply is taken, so the malformed one produced no callback.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void alarmTableAnswersLimitWhenFull() throws Exception {
        addDevice();
        int result = 0;
        for (int i = 0; i < 9; i++) {
            CmdSetAlarmParameter alarm = new CmdSetAlarmParameter();
            alarm.setApiID(13);
            alarm.setApiDescription("setAlarm");
            alarm.setMacAddr(MAC);
            // Each call asks for index 255, with the stop time left at 255:255, and only the start
            // minute i changes between calls.
            alarm.setIndex(255);
            alarm.setbActivated(1);
            alarm.setRepeat(0x7F);
            alarm.setStartHour(7);
            alarm.setStartMinute(i);
            alarm.setStopHour(255);
            alarm.setStopMinute(255);
            api.cmdSetAlarm(alarm);
            result = ((CmdSetAlarmResult) await("onCmdSetAlarmCallback")).getResult();
            // The first eight answers must be 0 and the ninth 255, so the table holds eight
            // alarms.
            if (i < 8) {
                assertEquals(0, result);
            }
        }
        assertEquals(255, result);
    }
}

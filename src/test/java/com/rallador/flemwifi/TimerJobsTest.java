/*
 * Drives the socket's detail screen to create, edit, switch and delete timers, anti-theft windows
 * and countdowns. After each step it checks the lists in the device cache. openSocket logs a new
 * user in, adds the devices on the network and opens one socket; EnergyJobsTest reuses it. The
 * last test checks the DateTimeUtil conversions behind the repeat byte and the countdown offset
 * without any screen.
 */
package com.rallador.flemwifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.Timer;
import com.rallador.flemwifi.sdk.widget.timepicker.CustomTimePicker;
import com.rallador.flemwifi.ui.EditTimerActivity;
import com.rallador.flemwifi.utils.DateTimeUtil;
import com.rallador.flemwifi.utils.StringUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** Timers, anti-theft windows and the countdown, from the socket's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class TimerJobsTest {
    private static final String SOCKET = "02AB00000001";

    /**
     * Stays null if openSocket throws, which is why tearDown checks it before closing.
     */
    private AppHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    /** A new user logs in, adds the devices on the network and opens this one's detail screen. */
    static AppHost openSocket(String mac) throws Exception {
        TestSupport.startCloud();
        TestSupport.onWifi();
        // nanoTime in the user name gives every call a fresh account.
        AppHost host = DeviceJobsTest.logIn("user" + System.nanoTime());
        DeviceJobsTest.addDevices(host);
        // The socket's row is found by its MAC as StringUtil.formatMac prints it, and the host
        // settles a second before it is returned.
        return host.step("click Sockets").step("click " + StringUtil.formatMac(mac)).settle(1);
    }

    /** Turns the wheels of a time picker, as the user does. */
    static CustomTimePicker time(AppHost host, String picker, int hour, int minute) {
        CustomTimePicker p = (CustomTimePicker) host.view(picker);
        p.setCurrentHour(hour);
        p.setCurrentMinute(minute);
        return p;
    }

    private static Device socket() {
        return DeviceCache.getInstance().getDevice(SOCKET);
    }

    /**
     * Timers are picked by stop hour, so the order of the device's list does not matter; an hour
     * of 255 finds the timer with no off time.
     */
    private static Timer withStopHour(List<Timer> timers, int hour) {
        for (Timer t : timers) {
            if (t.getStopHour() == hour) {
                return t;
            }
        }
        throw new AssertionError("no timer ending at " + hour);
    }

    @Test
    public void timersAreAddedEditedSwitchedDeletedAndLimited() throws Exception {
        host = openSocket(SOCKET);
        // Two timers are made: one on at 7:30 on days 1 and 7, and one off at 22:15 with no day
        // chosen.
        host.step("click btn_add").step("click checkbox_on");
        time(host, "picker_on", 7, 30);
        host.step("click tv_day1").step("click tv_day7").step("click btn_save");
        host.step("click btn_add").step("click checkbox_off");
        time(host, "picker_off", 22, 15);
        host.step("click btn_save").step("wait 1");
        // A row shows the on time, the state, the off time (--:-- when unset) and the days; days 1
        // and 7 print as Sun, Mon.
        assertTrue(host.screen().contains("07:30\n  Off\n  --:--\n  Sun, Mon"));

        // editing the timer with only an off time: the on side stays unset (255)
        host.step("click 22:15");
        assertFalse(((CheckBox) host.view("checkbox_on")).isChecked());
        assertEquals(0, ((CustomTimePicker) host.view("picker_on")).getCurrentMinute()); // the default, not 255 wrapped
        assertTrue(((CheckBox) host.view("checkbox_off")).isChecked());
        CustomTimePicker off = (CustomTimePicker) host.view("picker_off");
        assertEquals("22:15", DateTimeUtil.getTimeStr(off.getCurrentHour(), off.getCurrentMinute()));
        // Adding day 3 must give repeat 0x04, bit 2, so the off timer had no days before and day n
        // sets bit n-1.
        host.step("click tv_day3").step("click btn_save").step("wait 1");
        Timer edited = withStopHour(socket().getAlarmList(), 22);
        // 255 in the start hour marks the on side as unset.
        assertEquals(255, edited.getStartHour());
        assertEquals(0x04, edited.getRepeat());

        // The switch pressed belongs to the 07:30 timer, found below by its unset stop hour, which
        // must end with bActivated 0.
        host.step("click btn_active").step("wait 2");
        assertEquals(0, withStopHour(socket().getAlarmList(), 255).getbActivated());

        host.step("longclick 07:30").step("click checkbox").step("click btn_delete").step("click Delete").step("wait 2");
        assertTrue(socket().getAlarmList().isEmpty());

        // a full table: the device answers the ninth timer with the limit
        for (int i = 0; i < 8; i++) {
            // Eight copies of the edited timer are set straight through NetLibApi to fill the
            // device's table, so the screen's next add must be refused.
            NetLibApi.getInstance().setAlarm(socket(), 0, edited, true);
        }
        host.step("wait 1").step("click btn_add").step("click checkbox_on").step("click btn_save").step("wait 1");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_timer_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void antiTheftWindowsOfAtLeastAnHourAreAddedEditedAndDeleted() throws Exception {
        host = openSocket(SOCKET).step("click radio_anti_thief").step("click btn_add");
        // An 8:00 to 8:30 window is refused with the interval tip and the editor stays open; 8:00
        // to 9:00 is then accepted.
        time(host, "picker_on", 8, 0);
        time(host, "picker_off", 8, 30);
        host.step("click btn_save");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_time_interval), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof EditTimerActivity);
        time(host, "picker_off", 9, 0);
        host.step("click tv_day5").step("click btn_save").step("wait 1");
        assertTrue(host.screen().contains("08:00\n  Off\n  09:00\n  Fri"));

        host.step("click 08:00");
        time(host, "picker_off", 10, 0);
        host.step("click btn_save").step("wait 1");
        // Day 5 gave 0x10 (bit 4), and moving the end to 10:00 keeps it.
        assertEquals(0x10, withStopHour(socket().getAntiTheftList(), 10).getRepeat());

        host.step("longclick 08:00").step("click cb_delete").step("click btn_delete").step("click Delete").step("wait 2");
        assertTrue(socket().getAntiTheftList().isEmpty());
    }

    @Test
    public void countdownIsSetEditedDeletedAndSwitchesThePinAtItsEnd() throws Exception {
        host = openSocket(SOCKET).step("click radio_count_down").step("click btn_add");
        // The one-hour preset with tb_power on gives a countdown ending in Then on. A minute may
        // pass before the list is read, hence 01:00 or 00:59.
        host.step("click 1 hour").step("click tb_power").step("click btn_save").step("wait 1");
        assertTrue(host.screen().matches("(?s).*(01:00|00:59)\n  Then on.*"));

        // the editor shows the time left, from the device's offset in seconds
        host.step("item listview 0");
        CustomTimePicker picker = (CustomTimePicker) host.view("count_down_picker");
        // The editor turns the device's offset back into hours and minutes, e.g. 0 h 59 min gives
        // 0*60 + 59 = 59.
        assertTrue(picker.getCurrentHour() * 60 + picker.getCurrentMinute() >= 59);
        // Five minutes replaces the time, and again a minute may pass, so 00:05 or 00:04 is
        // accepted.
        host.step("click 5 min").step("click btn_save").step("wait 1");
        assertTrue(host.screen().matches("(?s).*00:0[45]\n  Then on.*"));

        host.step("longitem listview 0").step("click cb_delete").step("click btn_delete").step("click Delete").step("wait 2");
        assertTrue(socket().getCountDownList().isEmpty());

        host.step("click btn_add");
        // A one-minute countdown that turns the pin on. settle(60) lets it run out, and the cache
        // must then report pin 0 open.
        time(host, "count_down_picker", 0, 1);
        host.step("click tb_power").step("click btn_save").settle(60);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return socket().getOpenState()[0];
            }
        });
    }

    @Test
    public void repeatByteHoldsWeekdaysAndCountdownOffsetHoursAndMinutes() {
        // Flags 0, 2 and 6 set bits 1 + 4 + 64 = 69 = 0x45, which print as Sun, Mon, Wed.
        byte repeat = DateTimeUtil.getFlagByte(new boolean[] {true, false, true, false, false, false, true});
        assertEquals(0x45, repeat);
        String[] days = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.day_of_week);
        assertEquals("Sun, Mon, Wed", DateTimeUtil.getRepeatDays(repeat, days));
        // 1 h 30 min is 3600 + 1800 = 5400 s; 5459 s turns back into 1 h 30 min, with the 59 s
        // left over dropped.
        assertEquals(5400, DateTimeUtil.getCountDownOffset(1, 30));
        assertArrayEquals(new long[] {1, 30}, DateTimeUtil.calculateCountDownOffset(5459));
    }
}

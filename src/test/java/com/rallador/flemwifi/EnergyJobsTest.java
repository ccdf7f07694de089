/*
 * Drives one socket's energy screen through the app. It checks the live readings the device
 * reports, then the totals and costs on the three history pages. Each expected total comes from
 * asking RecHttpApi for the same history and summing the points, so the test holds whatever
 * history the cloud has. The host lives in a field so tearDown closes whichever host was opened
 * last.
 */
package com.rallador.flemwifi;

import static com.rallador.flemwifi.DeviceJobsTest.text;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.rallador.flemwifi.utils.AppUtil;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** The energy screens of a metering socket (DE). */
@RunWith(RobolectricTestRunner.class)
public class EnergyJobsTest {
    private static final String METER = "02AB00000002";

    private AppHost host;

    @After
    public void tearDown() {
        host.close();
    }

    /** The sum of the history that the cloud stand-in gives for this page. */
    private static double cloudTotal(String page) throws Exception {
        // A one-element array lets the anonymous callback hand the reply body back to this method;
        // null means no reply has come yet.
        final String[] body = new String[1];
        HttpUtils.HttpCallback callback = new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                body[0] = data;
            }
        };
        // The page id's first word picks the query: twenty and thirty pick their own, and anything
        // else asks for the yearly history.
        if (page.startsWith("twenty")) {
            RecHttpApi.getInstance().getLatest24HoursEnergy(METER, callback);
        } else if (page.startsWith("thirty")) {
            RecHttpApi.getInstance().getLatest30DaysEnergy(METER, callback);
        } else {
            RecHttpApi.getInstance().getLatestOneYearEnergy(METER, callback);
        }
        // waitFor idles the main looper between checks, for up to about 20 seconds, so a reply
        // delivered there is processed before body is read.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return body[0] != null;
            }
        });
        double total = 0;
        // Each point is a one-entry object keyed by hour, day or month; only the value is summed
        // and the key is ignored.
        for (Object point : JSON.parseObject(body[0]).getJSONArray("data")) {
            total += ((Number) ((Map<?, ?>) point).values().iterator().next()).doubleValue();
        }
        return total;
    }

    @Test
    public void readingsFromTheDeviceAndHistoryFromTheCloudAtTheSetPrice() throws Exception {
        host = TimerJobsTest.openSocket(METER).step("click device_image").step("wait 1").step("click btn_energy");
        assertEquals("60.00", text(host, "power_value"));
        assertEquals("230.0", text(host, "voltage_value"));
        assertEquals("0.266", text(host, "current_value"));
        assertEquals("0.980", text(host, "power_factor_vallue"));
        assertEquals("50.0", text(host, "frequency_value"));

        // The price is 2, so every cost checked below must be exactly twice its kWh total, and the
        // second unit in the spinner is the one whose cost ends in €.
        host.step("click btn_right").step("type et_price 2");
        ((Spinner) host.view("sp_unit")).setSelection(1);
        host.step("click btn_save");
        for (String page : new String[] {"twenty_four_hours_energy", "thirty_days_energy", "one_year_energy"}) {
            host.step("click " + page).step("wait 1");
            double total = cloudTotal(page);
            // Worked case: a summed history of 1.2345 kWh must show as 1.23 kWh and, at price 2,
            // as 2.47€.
            assertEquals(String.format("%.2f kWh", total), text(host, "energy_value"));
            assertEquals(String.format("%.2f€", 2 * total), text(host, "cost_value"));
            // the graph is as wide as the page set it, and the page scrolled to its newest points
            ViewGroup scroll = (ViewGroup) host.view("horizontal_scroll");
            // The year graph is 12 slots of 50 dp wide and the other two 22; if 50 dp were 50 px,
            // that is 600 or 1100 px.
            int width = AppUtil.dip2px(scroll.getContext(), 50) * (page.startsWith("one") ? 12 : 22);
            assertEquals(width, scroll.getChildAt(0).getWidth());
            // The page scrolls to the end but keeps 400 px in view, so 1100 px of graph gives a
            // scroll position of 700.
            assertEquals(width - 400, scroll.getScrollX());
        }

        // leaving the history pages before their answers come, then before the cloud's refusals come
        host.step("back").step("click btn_energy").view("one_year_energy").performClick();
        host.close();
        host.settle(1);
        host = TimerJobsTest.openSocket(METER).step("click btn_energy");
        // RecHttpApi's stored password is swapped by reflection so that the next history request
        // is refused. It is put back at the end because the singleton outlives this test.
        Field password = RecHttpApi.class.getDeclaredField("currentPassword");
        password.setAccessible(true);
        password.set(RecHttpApi.getInstance(), "changed");
        host.view("one_year_energy").performClick();
        host.close();
        host.settle(1);
        password.set(RecHttpApi.getInstance(), "secret1");
    }
}

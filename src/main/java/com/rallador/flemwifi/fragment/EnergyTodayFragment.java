/*
 * Shows a device's energy use over the last 24 hours as a scrollable line graph, with one point
 * per hour. Each time the page resumes, it requests the data by the device's MAC address. A
 * successful reply is parsed into the inherited energyData list and announced to the inherited
 * handler with SHOW_ENERGY. drawLineGraph then turns energyData into 24 hourly points, and
 * updatEnergyScales sets the Y range and axis labels. A failed reply closes the activity's
 * progress dialog and shows a toast.
 */
package com.rallador.flemwifi.fragment;

import android.view.ViewGroup;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.entity.ResultCode;
import com.rallador.flemwifi.sdk.widget.line.Line;
import com.rallador.flemwifi.sdk.widget.line.LinePoint;
import com.rallador.flemwifi.ui.EnergyMainActivity;
import com.rallador.flemwifi.utils.AppUtil;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnergyTodayFragment extends EnergyFragment {

    @Override
    public void onResume() {
        super.onResume();
        description.setText(R.string.last_24hours);
        // Because this runs on every resume, including the direct onResume call from
        // onHiddenChanged, a fresh request goes out each time the page is shown.
        getLatest24HoursEnergy();
    }

    private void getLatest24HoursEnergy() {
        RecHttpApi.getInstance().getLatest24HoursEnergy(device.getMacAddr(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // A reply that StringUtil reports as empty JSON is dropped with no toast and
                    // no dialog change.
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        if (jo.optBoolean("success")) {
                            // The whole list is replaced rather than merged, so the next graph
                            // shows only this reply's data.
                            energyData = fromJson(data);
                            handler.sendEmptyMessage(SHOW_ENERGY);
                        } else {
                            // When "success" is false, the numeric "code" field is turned into
                            // user text through ResultCode.
                            int code = jo.optInt("code");
                            if (isAdded()) { // the page may be gone when the answer comes
                                ((EnergyMainActivity) getActivity()).dismissProgressDialog();
                                ((EnergyMainActivity) getActivity()).showShortToast(ResultCode.getErrorMsg(getActivity(), code));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                // Network errors, unlike server errors, always show the fixed timeout message.
                super.onError(msg);
                if (isAdded()) { // the page may be gone when the answer comes
                    ((EnergyMainActivity) getActivity()).dismissProgressDialog();
                    ((EnergyMainActivity) getActivity()).showShortToast(R.string.tip_request_timeout);
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments shown and hidden in a transaction get no lifecycle callbacks, so this forwards
        // the change to onPause or onResume to pause or reload the data.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void drawLineGraph() {
        Calendar cal = Calendar.getInstance();
        // Starting 23 hours back makes the 24th point the current hour.
        cal.add(Calendar.HOUR_OF_DAY, -23);
        LinePoint p;
        Line mPowerChartLine = new Line();
        int subIndex = -1;
        List<Integer> drawCompleteIndexList = new ArrayList<Integer>();
        for (int i = 0; i < 24; i++) {
            p = new LinePoint();
            p.setX(i);
            // Labels are zero-padded, such as "09:00", but lookup keys are not. At 14:30 the first
            // point is yesterday's 15:00, with label "15:00" and key "15".
            p.setName(String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), 0));
            if (energyData != null && energyData.size() > 0) {
                for (int listIndex = 0; listIndex < energyData.size(); listIndex++) {
                    Map<String, Float> energyMap = energyData.get(listIndex);
                    // Each list entry fills at most one point: once a map has been used, its index
                    // is recorded and it is skipped for later hours.
                    if (energyMap != null && energyMap.containsKey(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))) && !drawCompleteIndexList.contains(listIndex)) {
                        float pointY = energyMap.get(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))) * 1000;
                        // Example: 0.12345 × 1000 = 123.45. In a locale with a decimal comma,
                        // String.format gives "123,45", and the comma is swapped for a dot so that
                        // Float.parseFloat accepts it.
                        p.setY(Float.parseFloat(String.format("%.2f", pointY).replaceAll(",", ".")));
                        drawCompleteIndexList.add(listIndex);
                    }
                }
            } else {
                // The explicit zero applies only when there is no data at all. When data exists
                // but no map matches an hour, setY is not called for that point.
                p.setY(0);
            }
            mPowerChartLine.addPoint(p);
            if (cal.get(Calendar.HOUR_OF_DAY) == 0) {
                // Records the index of the 00:00 point. With a 15:00 start, that is i = 9.
                subIndex = i;
            }
            cal.add(Calendar.HOUR_OF_DAY, 1);
        }
        ViewGroup.LayoutParams layoutParams = mLineGraph.getLayoutParams();
        // The graph is 22 × 50 dp wide and sits inside the horizontal scroll view.
        layoutParams.width = AppUtil.dip2px(getActivity(), 50) * 22;
        mLineGraph.setLayoutParams(layoutParams);// 设置图表宽度
        mLineGraph.setSubValue(subIndex);
        mLineGraph.setLineToFill(0);
        mLineGraph.addLine(mPowerChartLine);
        // Scrolls toward the right end so the most recent hours are visible first.
        mHorizontalScrollView.scrollTo(layoutParams.width - 400, 0);
    }

    @Override
    public void updatEnergyScales(float maxValue) {
        if (isAdded()) {
            // The range is scaled by 1000 to match the ×1000 applied to each point in
            // drawLineGraph.
            mLineGraph.setRangeY(0, 1000 * maxValue);
            energyUnit.setText(getResources().getString(R.string.unit_real_time_power));
            mLineGraph.setUnit(getResources().getString(R.string.unit_real_time_power));
            for (int i = 0; i <= 5; i++) {
                // The labels run top-down: for maxValue 0.5, energyScales[0] is "500.00",
                // energyScales[5] is "0.00", and each step is 100.
                energyScales[5 - i] = String.format("%1.2f", 1000 * maxValue * (i / 5.0f));
            }
            scaleAdapter.notifyDataSetChanged();
        }
    }
}

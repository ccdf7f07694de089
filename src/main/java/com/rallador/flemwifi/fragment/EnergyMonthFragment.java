/*
 * Shows the device's energy for the last 30 days. Each resume, or showing the page again, sets the
 * caption and requests the data. A successful answer is parsed by fromJson and SHOW_ENERGY is
 * posted, which leads the base class to call drawLineGraph. drawLineGraph builds 30 points, one
 * per day from 29 days ago to today, matches each day to the data by its day-of-month key and
 * scrolls the chart near its right end.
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

public class EnergyMonthFragment extends EnergyFragment {

    @Override
    public void onResume() {
        super.onResume();
        description.setText(R.string.last_30days);
        getLatest30DaysEnergy();
    }

    private void getLatest30DaysEnergy() {
        RecHttpApi.getInstance().getLatest30DaysEnergy(device.getMacAddr(),
                new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            // An empty answer changes nothing on screen.
                            if (!StringUtil.isEmptyJson(data)) {
                                JSONObject jo = new JSONObject(data);
                                if (jo.optBoolean("success")) {
                                    energyData = fromJson(data);
                                    handler.sendEmptyMessage(SHOW_ENERGY);
                                } else {
                                    // A failed answer's code is turned into a message by
                                    // ResultCode and shown as a toast after the progress dialog is
                                    // closed.
                                    int code = jo.optInt("code");
                                    if (isAdded()) { // the page may be gone when the answer comes
                                        ((EnergyMainActivity)getActivity()).dismissProgressDialog();
                                        ((EnergyMainActivity)getActivity()).showShortToast(ResultCode.getErrorMsg(getActivity(), code));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        if (isAdded()) { // the page may be gone when the answer comes
                            ((EnergyMainActivity)getActivity()).dismissProgressDialog();
                            ((EnergyMainActivity)getActivity()).showShortToast(R.string.tip_request_timeout);
                        }
                    };
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding maps to onPause and showing to onResume, so showing the page again sends a new
        // request.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void drawLineGraph() {

        Calendar cal = Calendar.getInstance();
        // Starting 29 days back gives 30 days ending today, e.g. on the 15th the window starts on
        // the 16th of the month before.
        cal.add(Calendar.DAY_OF_MONTH, -29);
        Line mPowerChartLine = new Line();
        int subIndex = -1;
        List<Integer> drawCompleteIndexList = new ArrayList<Integer>();
        for (int i = 0; i < 30; i++) {
            LinePoint linePoint = new LinePoint();
            linePoint.setX(i);
            linePoint.setName(getString(R.string.unit_day, cal.get(Calendar.DAY_OF_MONTH)));
            // With no data every point is 0; with data, a day that has no matching entry gets no Y
            // set here.
            if (energyData != null && energyData.size() > 0) {
                for (int listIndex=0; listIndex<energyData.size(); listIndex++) {
                    Map<String,Float> energyMap = energyData.get(listIndex);
                    // Days are matched by the day of the month as a string key;
                    // drawCompleteIndexList stops one entry filling two points when a window
                    // across February holds the same day number twice.
                    if (energyMap != null && energyMap.containsKey(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) 
                            && !drawCompleteIndexList.contains(listIndex)) {
                        float pointY = energyMap.get(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
                        // The locale may format with a comma, e.g. "3,46", which is turned into
                        // "3.46" so parseFloat accepts it.
                        linePoint.setY(Float.parseFloat(String.format("%.2f", pointY ).replaceAll(",", ".")));
                        drawCompleteIndexList.add(listIndex);
                        break;
                    }   
                }
            } else {
                linePoint.setY(0);
            }
            mPowerChartLine.addPoint(linePoint);
            // subIndex marks the point that falls on the 1st of a month and is passed to
            // setSubValue; it stays -1 when no 1st is in the window, and the later one wins if
            // there are two.
            if (cal.get(Calendar.DAY_OF_MONTH) == 1) {
                subIndex = i;
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        ViewGroup.LayoutParams layoutParams = mLineGraph.getLayoutParams();
        // Width is fixed at 22 times 50 dp, converted to pixels, for the 30 points.
        layoutParams.width = AppUtil.dip2px(getActivity(), 50) * 22;
        mLineGraph.setLayoutParams(layoutParams);
        mLineGraph.setSubValue(subIndex);
        mLineGraph.setLineToFill(0);
        mLineGraph.addLine(mPowerChartLine);
        // Scrolls to 400 px before the right edge so the latest days are in view.
        mHorizontalScrollView.scrollTo(layoutParams.width - 400, 0);

    }
}

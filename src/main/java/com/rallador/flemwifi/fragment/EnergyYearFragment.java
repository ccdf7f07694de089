/*
 * Shows a device's energy use for the last 12 months as a line graph, with one point per month.
 * Each time the page resumes, it requests the data by the device's MAC address. A successful reply
 * replaces the inherited energyData list and is announced to the inherited handler with
 * SHOW_ENERGY. drawLineGraph then maps the monthly values onto the graph without the ×1000 scaling
 * that the 24-hour page uses. Server failures and network errors close the progress dialog and
 * show a toast.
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

/**
 * 最近12个月的用能统计
 *
 */
public class EnergyYearFragment extends EnergyFragment {

    @Override
    public void onResume() {
        super.onResume();
        description.setText(R.string.last_12months);
        // Runs on every resume, including the direct call from onHiddenChanged, so each showing
        // fetches fresh data.
        getLatestOneYearEnergy();
    }

    private void getLatestOneYearEnergy() {
        RecHttpApi.getInstance().getLatestOneYearEnergy(device.getMacAddr(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // An empty-JSON reply is ignored, with no toast and no dialog change.
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        if (jo.optBoolean("success")) {
                            energyData = fromJson(data);
                            handler.sendEmptyMessage(SHOW_ENERGY);
                        } else {
                            // The numeric "code" of a failed reply is turned into user text by
                            // ResultCode.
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
                // Network errors always show the fixed timeout message.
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
        // Show/hide transactions do not trigger lifecycle callbacks, so the change is forwarded to
        // onPause or onResume here.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void drawLineGraph() {
        Calendar cal = Calendar.getInstance();
        // Going back 11 months makes the last point the current month.
        cal.add(Calendar.MONTH, -11);
        LinePoint p;
        Line mPowerChartLine = new Line();
        int subIndex = -1;
        List<Integer> drawCompleteIndexList = new ArrayList<Integer>();
        String[] monthLabelArray = getResources().getStringArray(R.array.month_array);
        for (int i = 0; i < 12; i++) {
            p = new LinePoint();
            p.setX(i);
            // Calendar.MONTH is 0-based, so it indexes month_array directly.
            p.setName(monthLabelArray[cal.get(Calendar.MONTH)]);
            if (energyData != null && energyData.size() > 0) {
                for (int listIndex = 0; listIndex < energyData.size(); listIndex++) {
                    Map<String, Float> energyMap = energyData.get(listIndex);
                    // Reply keys are 1-based months. If it is now March, the first point is last
                    // April: MONTH is 3, the label is month_array[3] and the key is "4".
                    if (energyMap != null && energyMap.containsKey(String.valueOf(cal.get(Calendar.MONTH) + 1)) && !drawCompleteIndexList.contains(listIndex)) {
                        Float pointY = energyMap.get(String.valueOf(cal.get(Calendar.MONTH) + 1));
                        // Values are kept in their reply unit and rounded to two decimals. The
                        // comma is swapped for a dot so that locales with a decimal comma still
                        // parse, for example "12,35" becomes 12.35.
                        p.setY(Float.parseFloat(String.format("%.2f", pointY).replaceAll(",", ".")));
                        drawCompleteIndexList.add(listIndex);
                    }
                }
            } else {
                p.setY(0);
            }

            mPowerChartLine.addPoint(p);
            // Marks the index of the January point. With an April start, that is i = 9.
            if (cal.get(Calendar.MONTH) == 0) {
                subIndex = i;
            }
            cal.add(Calendar.MONTH, 1);
        }
        ViewGroup.LayoutParams layoutParams = mLineGraph.getLayoutParams();
        // The width is 12 × 50 dp, one step per month.
        layoutParams.width = AppUtil.dip2px(getActivity(), 50) * 12;
        mLineGraph.setLayoutParams(layoutParams);// 设置图表宽度
        mLineGraph.setSubValue(subIndex);
        mLineGraph.setLineToFill(0);
        mLineGraph.addLine(mPowerChartLine);
        // The unit label is set here on the graph itself.
        mLineGraph.setUnit(getString(R.string.unit_energy));
        // Scrolls toward the right end so the latest months show first.
        mHorizontalScrollView.scrollTo(layoutParams.width - 400, 0);
    }
}

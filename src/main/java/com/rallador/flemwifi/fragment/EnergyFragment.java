/*
 * Base for the energy chart pages. A subclass fills energyData with one map per time point and
 * sends SHOW_ENERGY to handler. The handler then computes the total and the largest value and
 * writes six Y-axis labels into the adapter-backed energyScales array. It asks the subclass to
 * draw its line through drawLineGraph and shows total energy, cost and CO2 below the chart.
 * fromJson turns a server answer into the list shape the rest of the code expects.
 */
package com.rallador.flemwifi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.sdk.widget.line.LineGraph;
import com.rallador.flemwifi.utils.PreferenceUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EnergyFragment extends Fragment {

    public static final int SHOW_ENERGY = 1;
    protected TextView description;
    protected LineGraph mLineGraph;
    protected TextView energyText;
    protected TextView energyUnit;
    protected TextView totalCostText;
    protected TextView co2Text;
    protected Device device;
    protected HorizontalScrollView mHorizontalScrollView;
    protected ListView energyScaleListView;
    protected ArrayAdapter<String> scaleAdapter;
    /**
     * Y-axis labels from top to bottom; scaleAdapter wraps this same array, so updatEnergyScales
     * writes into it in place and then notifies the adapter.
     */
    protected String[] energyScales = { "0", "0", "0", "0", "0", "0" };
    
    /**
     * content is Map<日期,该日期对应用电量> or Map<月,该月份对应用电量>
     */
    protected List<Map<String,Float>> energyData;
    /**
     * Sum of all values in energyData, recomputed by setEnergyScales and read by setBottomEnergy;
     * it is 0 until the first data arrives.
     */
    protected float totalEnergy = 0;
    
    /**
     * Subclasses post SHOW_ENERGY from network callbacks, so the update runs on this handler's
     * thread.
     */
    protected final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_ENERGY:
                    updateEnergyData();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_energy_chart, null);
        if (getArguments() != null) {
            device = getArguments().getParcelable("obj");
        }
        initView(view);
        return view;
    }

    private void initView(View view) {
        mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontal_scroll);
        description = (TextView) view.findViewById(R.id.description);
        energyText = (TextView) view.findViewById(R.id.energy_value);
        totalCostText = (TextView) view.findViewById(R.id.cost_value);
        co2Text = (TextView) view.findViewById(R.id.co2_value);
        mLineGraph = (LineGraph) view.findViewById(R.id.energy_graph);
        energyUnit = (TextView) view.findViewById(R.id.energy_unit);
        energyScaleListView = (ListView) view.findViewById(R.id.energy_scale);
        scaleAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.layout_energy_scale_list_item, energyScales);
        energyScaleListView.setAdapter(scaleAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the totals kept from the last update, which are all zero before any data arrives.
        setBottomEnergy();
    }

    /**
     * Called after the Y range is set, so the subclass only has to build and add its line.
     */
    public abstract void drawLineGraph();

    private void updateEnergyData() {
        // Skipped when the page is not attached, since the update needs resources and the
        // activity.
        if (isAdded()) {
            // A null list becomes an empty one, which gives a total of 0 and all labels 0.00.
            if (energyData == null) {
                energyData = new ArrayList<Map<String,Float>>();
            }
            setEnergyScales();
            drawLineGraph();
            setBottomEnergy();
        }
    }

    private void setEnergyScales() {
        // maxValue starts at 0, so with no data, or only negative values, the Y range is 0 to 0.
        float maxValue = 0;
        totalEnergy = 0;
        for (int i=0; i<energyData.size(); i++) {
            Map<String,Float> energyMap = energyData.get(i);
            if (energyMap != null) {
                Iterator<Map.Entry<String, Float>> ite = energyMap.entrySet().iterator(); 
                while(ite.hasNext()){ 
                    Map.Entry<String, Float> entry = ite.next(); 
                    float value = Float.parseFloat(entry.getValue().toString());
                    totalEnergy += value;
                    if (value > maxValue) {
                        maxValue = value;
                    }
                }
            }
        }

        // 更新Y轴和ListView的数据
        updatEnergyScales(maxValue);
    }

    public void updatEnergyScales(float maxValue) {
        mLineGraph.setRangeY(0, maxValue);
        energyUnit.setText(getResources().getString(R.string.unit_energy));
        mLineGraph.setUnit(getResources().getString(R.string.unit_energy));
        for (int i = 0; i <= 5; i++) {
            // The label at index 5 - i is i/5 of the maximum, e.g. a maximum of 10 gives 10.00,
            // 8.00, 6.00, 4.00, 2.00, 0.00 from the top.
            energyScales[5 - i] = String.format("%1.2f", (((float) i / 5) * (maxValue)));
        }
        scaleAdapter.notifyDataSetChanged();
    }

    private void setBottomEnergy() {
        PreferenceUtil ps = new PreferenceUtil(getActivity());
        // Cost is the total times the saved price, and CO2 is the total times 0.785, e.g. a total
        // of 10 gives 7.85; the unit suffix is picked from unit_price by the saved energy unit
        // index.
        float totalCost = totalEnergy * ps.getEnergyPrice();
        float co2 = totalEnergy * 0.785F;
        energyText.setText(getString(R.string.format_energy_float, totalEnergy));
        totalCostText.setText(String.format("%.2f", totalCost)
                + getResources().getStringArray(R.array.unit_price)[ps.getEnergyUnit()]);
        co2Text.setText(getString(R.string.format_co2, co2));
    }
    
    /**
     * Expects {"data":[{key:value},...]}; only the first name of each object is used, and its
     * value string is parsed and rounded half-up to two decimals, e.g. "3.456" becomes 3.46.
     */
    protected List<Map<String,Float>> fromJson(String json){
        List<Map<String,Float>> list  = new ArrayList<Map<String,Float>>();
        try {
            
            JSONObject dataJson = new JSONObject(json);
            JSONArray data = dataJson.getJSONArray("data"); 
            for (int i=0; i<data.length(); i++){
                Map<String,Float> energyMap = new HashMap<String,Float>();
                JSONObject info = data.getJSONObject(i);
                JSONArray names = info.names();
                String time = names.get(0).toString();
                String energyvalue = info.getString(time);
                float value = Float.parseFloat(energyvalue);
                // new BigDecimal(float) keeps the float's exact binary value, so 1.005 rounds to
                // 1.0, because that float lies just below 1.005.
                BigDecimal decimal = new BigDecimal(value); 
                float roundedValue = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(); 
                energyMap.put(time, roundedValue);
                list.add(energyMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


}

/*
 * Shows live power, current, voltage, power factor and frequency for one device by polling it
 * every 7 s while the page is resumed and not hidden. The QUERY_ENERGY message on mHandler sends
 * the query and schedules the next one. The device listener turns each query result into
 * SHOW_ENERGY_DATA, which reads the latest values from DeviceCache into the text views. Pause and
 * hide remove the pending query, which ends the loop, and resume or show restarts it.
 */
package com.rallador.flemwifi.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallador.flemwifi.DeviceCache;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.EnergyParameter;
import com.rallador.flemwifi.ui.listener.DeviceDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.UIListenerMananger;
import com.rallador.rec.netlib.constants.NetworkLibConstants.ApiCmdID;

public class EnergyCurrentFragment extends Fragment implements DeviceDataChangeUIListener {

    private static final int QUERY_ENERGY = 0;
    private static final int SHOW_ENERGY_DATA = 1;
    private Device device;
    private TextView power;
    private TextView current;
    private TextView voltage;
    private TextView powerFactor;
    private TextView frequency;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_current_energy, null);
        if (getArguments() != null) {
            device = getArguments().getParcelable("obj");
        }
        initView(view);
        // Starts the poll loop; onResume then removes and re-sends the message, so only one loop
        // runs.
        mHandler.sendEmptyMessage(QUERY_ENERGY);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first keeps a single pending QUERY_ENERGY, so resuming twice does not double
        // the poll rate.
        mHandler.removeMessages(QUERY_ENERGY);
        mHandler.sendEmptyMessage(QUERY_ENERGY);
        UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeMessages(QUERY_ENERGY);
        UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    private void initView(View view) {
        current = (TextView) view.findViewById(R.id.current_value);
        voltage = (TextView) view.findViewById(R.id.voltage_value);
        power = (TextView) view.findViewById(R.id.power_value);
        powerFactor = (TextView) view.findViewById(R.id.power_factor_vallue);
        frequency = (TextView) view.findViewById(R.id.frequency_value);
    }

    private void showEnergyData() {
        if (!isDetached()) {
            // Values are read from the cached device for this MAC, not from the copy passed in the
            // arguments.
            device = DeviceCache.getInstance().getDevice(device.getMacAddr());
            EnergyParameter energy = device.getEnergy();
            if (energy != null) {
                // Power gets two decimals, and current and power factor get three, e.g. 12.3456
                // shows as 12.35; String.format uses the default locale, so the separator can be a
                // comma.
                power.setText(String.format("%.2f", energy.getPower()));
                current.setText(String.format("%.3f", energy.getCurrent()));
                voltage.setText(energy.getVoltage() + "");
                powerFactor.setText(String.format("%.3f", energy.getPF()));
                frequency.setText(energy.getFrequent() + "");
            }
        }
    }
    
    @Override
    public void notifyDeviceData(int apiID) {
        // 31: current energy query result
        if (apiID == ApiCmdID.API_ID_QUERY_CURRENT_ENERGY) {
            mHandler.sendEmptyMessage(SHOW_ENERGY_DATA);
        }
    }
    
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_ENERGY: {
                    // Removing before rescheduling keeps a single pending poll even if an extra
                    // QUERY_ENERGY was queued.
                    mHandler.removeMessages(QUERY_ENERGY);
                    NetLibApi.getInstance().queryDeviceCurrentEnergy(device.getMacAddr());
                    // Each query schedules the next, so polling continues every 7000 ms until
                    // onPause removes the pending message.
                    mHandler.sendEmptyMessageDelayed(QUERY_ENERGY, 7 * 1000);
                    break;
                }
                case SHOW_ENERGY_DATA: {
                    showEnergyData();
                    break;
                }
            }
        };
    };

}

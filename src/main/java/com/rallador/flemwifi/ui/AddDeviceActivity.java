/*
 * Collects the Wi-Fi name and password, starts a device search through NetLibApi, then waits for
 * the FindDeviceListener callback. On resume, the SSID field is filled from the current Wi-Fi
 * connection and the password from one stored earlier for that SSID. Starting a search stores the
 * pair again. The callback marks a device as found, and on timeout it closes the screen, adding a
 * toast only if nothing was found. Leaving the screen stops the search and removes the listener.
 */
package com.rallador.flemwifi.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.ui.listener.FindDeviceListener;
import com.rallador.flemwifi.ui.listener.UIListenerMananger;
import com.rallador.flemwifi.utils.AppUtil;
import com.rallador.flemwifi.utils.PreferenceUtil;
import com.rallador.flemwifi.utils.StringUtil;

public class AddDeviceActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, FindDeviceListener {

    private RelativeLayout settingLayout;
    private LinearLayout waitingLayout;
    private EditText editSSID,editPassword;
    private CheckBox showPassword;
    private Button btnSearch;
    /**
     * Set by any non-timeout callback. It is read at timeout to decide whether to warn that
     * nothing was found.
     */
    private boolean isFindDevice = false;
    /**
     * SSID trimmed on resume, used as the key for looking up the stored password.
     */
    private String ssid;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMContentView(R.layout.layout_add_device);
        initView();
    }

    @Override
    public void initView() {
        setTitleText(R.string.label_add_device);

        settingLayout = (RelativeLayout) findViewById(R.id.rl_wifi_settings);
        waitingLayout = (LinearLayout) findViewById(R.id.rl_wait_search);

        editSSID = (EditText) findViewById(R.id.et_wifi_ssid);
        editPassword = (EditText) findViewById(R.id.et_password);
        btnSearch = (Button) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);

        showPassword = (CheckBox) findViewById(R.id.show_password);
        showPassword.setOnCheckedChangeListener(this);
    }

    /**
     * With Wi-Fi connected and a known SSID, the field is filled and locked so the search uses the
     * current network. With an empty SSID it is unlocked for typing. Without a Wi-Fi connection,
     * the field is left as it was.
     */
    private void checkWifiConnectStatus() {
        if (AppUtil.isWifiConnected(this)) {
            String wifiSsid = AppUtil.getSSID(this);
            if (!StringUtil.isEmpty(wifiSsid)) {
                editSSID.setText(wifiSsid);
                editSSID.setEnabled(false);
                editSSID.setFocusable(false);
                editSSID.setFocusableInTouchMode(false);
            } else {
                editSSID.setEnabled(true);
                editSSID.setFocusable(true);
                editSSID.setFocusableInTouchMode(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkWifiConnectStatus();
        // Read after checkWifiConnectStatus so that the lookup key is the network name just filled
        // in.
        ssid = editSSID.getText().toString().trim();
        if (!StringUtil.isEmpty(ssid)) {
            PreferenceUtil ps = new PreferenceUtil(this);
            String ssidPasswordValue = ps.getSsidPassword(ssid);
            // An empty stored password leaves the field with whatever it already holds.
            if (!StringUtil.isEmpty(ssidPasswordValue)) {
                editPassword.setText(ssidPasswordValue);
            }
        }
        // Registered here and removed in onDestroy, so the search's end reaches the screen even
        // while another one is in front.
        UIListenerMananger.getInstance().registerFindDeviceListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When checked, the password is shown as plain text; when unchecked, it is masked again.
        if (isChecked)
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        else
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Changing the input type can move the caret, so it is put back at the end of the text.
        Editable editable = editPassword.getText();
        Selection.setSelection(editable, editable.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                String ssid = editSSID.getText().toString();
                String ssidPassword = editPassword.getText().toString();
                // 保存SSID和对应的密码，下次自动加载
                if (!StringUtil.isEmpty(ssid) && !StringUtil.isEmpty(ssidPassword)) {
                    PreferenceUtil ps = new PreferenceUtil(this);
                    ps.setSsidPassword(ssid, ssidPassword);
                }
                String pwd = editPassword.getText().toString();
                // The password is read again from the field and passed to the search together with
                // the SSID as typed.
                NetLibApi.getInstance().searchDevice(ssid, pwd, 45);
                // The form is hidden and the waiting view shown until onFindDevice closes the
                // screen.
                settingLayout.setVisibility(View.INVISIBLE);
                waitingLayout.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any search still running so that it does not outlive the screen.
        NetLibApi.getInstance().stopSearchDevice();
        UIListenerMananger.getInstance().unRegisterFindDeviceListener(this);
    }

    @Override
    public void onFindDevice(boolean isTimeout) {
        // A false flag means a device was reported; the screen stays open until the timeout call.
        if (!isTimeout) {
            isFindDevice = true;
        } else {
            if (!isFindDevice) {
                showShortToast(R.string.tip_not_search_devices);
            }
            // The timeout call always closes the screen, whether or not a device was found.
            finish();
        }
    }

}

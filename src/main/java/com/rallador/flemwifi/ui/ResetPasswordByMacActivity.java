/*
 * Lets a user reset a forgotten password by giving a username or email, a device MAC address and a
 * new password. confirmAction checks the three fields in order and stops at the first problem with
 * a dialog; only when all of them pass does resetPasswordByMac send them through RecHttpApi. The
 * result goes back to the calling activity: flag true with the username after a successful reset,
 * or flag false when the user picks the username-based option instead.
 */
package com.rallador.flemwifi.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.entity.ResultCode;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordByMacActivity extends BaseActivity implements View.OnClickListener {

    private EditText editUserName;

    private EditText editMac;

    private EditText editPassword;

    private TextView tvByUserName;

    private Button btnConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMContentView(R.layout.layout_change_password_by_mac);
        initView();
    }

    @Override
    public void initView() {
        setTitleText(R.string.label_forget_password);

        editUserName = (EditText) findViewById(R.id.et_username);
        editMac = (EditText) findViewById(R.id.et_mac);
        editPassword = (EditText) findViewById(R.id.et_password);
        // A password input type can switch the field to a monospace font, and this restores the
        // default face.
        editPassword.setTypeface(Typeface.DEFAULT);
        tvByUserName = (TextView) findViewById(R.id.tv_by_username);
        tvByUserName.setOnClickListener(this);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            confirmAction();
            break;
        case R.id.tv_by_username:
            Intent responseIntent = new Intent();
            // Returns RESULT_OK with flag false, which the caller can tell apart from the success
            // result that carries flag true and the username.
            responseIntent.putExtra("flag", false);
            setResult(RESULT_OK, responseIntent);
            finish();
            break;
        default:
            break;
        }
    }

    private void confirmAction() {
        // Each field is trimmed, and the fields are checked in the order username, MAC, password,
        // so only the first problem found is reported.
        String username = editUserName.getText().toString().trim();
        String mac = editMac.getText().toString().trim();
        String password = editPassword.getText().toString().trim();

        if (StringUtil.isEmpty(username)) {
            showConfirmDialog(R.string.tip_input_username, null);
            return;
        } else if (!StringUtil.isValidUsername(username) && !StringUtil.isValidEmail(username)) {
            showConfirmDialog(R.string.tip_invalid_username, null);
            return;
        }

        if (StringUtil.isEmpty(mac)) {
            showConfirmDialog(R.string.tip_input_mac_address, null);
            return;
        } else if (mac.length() != 12 && mac.length() != 17) {
            showConfirmDialog(R.string.tip_invalid_mac, null);
            return;
        }

        if (StringUtil.isEmpty(password)) {
            showConfirmDialog(R.string.tip_input_new_password, null);
            return;
        } else if (!StringUtil.isValidPassword(password)) {
            showConfirmDialog(R.string.tip_invalid_password, null);
            return;
        }

        resetPasswordByMac(mac, username, password);
    }

    private void resetPasswordByMac(String mac, String username, String password) {
        showProgressDialog(R.string.tip_forget_password_wait);
        // The progress dialog stays up until onSuccess or onError dismisses it.
        RecHttpApi.getInstance().resetPassword(mac, username, password, new HttpUtils.HttpCallback() {
            @Override  
            public void onSuccess(String data) {
                try {
                    dismissProgressDialog();
                    // An empty JSON reply dismisses the dialog and shows nothing else.
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        boolean success = jo.optBoolean("success");
                        if (success) {
                            showConfirmDialog(R.string.tip_change_password_success, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent responseIntent = new Intent();
                                    responseIntent.putExtra("flag", true);
                                    responseIntent.putExtra("user", editUserName.getText().toString().trim());
                                    setResult(RESULT_OK, responseIntent);
                                    finish();
                                }
                            });
                        } else {
                            // On failure the reply's numeric code is mapped to a message, and
                            // optInt yields 0 when the field is missing.
                            int code = jo.optInt("code");
                            showShortToast(ResultCode.getErrorMsg(ResetPasswordByMacActivity.this, code));
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is reported with the same timeout message as a network error.
                    e.printStackTrace();
                    showShortToast(R.string.tip_request_timeout);
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                dismissProgressDialog();
                showShortToast(R.string.tip_request_timeout);
            }
        });
    }
}

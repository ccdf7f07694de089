/*
 * Runs the sign-up screen. It reads a username, a password typed twice and an email, checks them
 * in a fixed order, then sends a register request. A button click goes to signup() for the checks
 * and then to register() for the network call. On success the callback saves the username in
 * preferences and builds a dialog whose OK button closes the screen; any failure shows a toast. A
 * checkbox switches both password fields between hidden and visible text.
 */
package com.rallador.flemwifi.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.entity.ResultCode;
import com.rallador.flemwifi.sdk.widget.MAlertDialog;
import com.rallador.flemwifi.utils.PreferenceUtil;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText editUserName, editPassword, editPasswordAgain, editEmail;
    private Button btnSignUp;
    /**
     * Used only after a successful registration, to store the username that was sent.
     */
    private PreferenceUtil ps;

    /**
     * Overwritten with trimmed field values on every sign-up click.
     */
    private String username, password, password_again, email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMContentView(R.layout.layout_signup);
        ps = new PreferenceUtil(this);
        // Must run after the layout is set, or the findViewById lookups in initView would find no
        // views.
        initView();
    }

    @Override
    public void initView() {
        setTitleText(R.string.label_signup);
        editUserName = (EditText) findViewById(R.id.et_username);
        editPassword = (EditText) findViewById(R.id.et_password);
        editPasswordAgain = (EditText) findViewById(R.id.et_password_again);
        editEmail = (EditText) findViewById(R.id.et_email);
        // A password input type can switch the field to a monospace font, so both fields are set
        // back to the default typeface.
        editPassword.setTypeface(Typeface.DEFAULT);
        editPasswordAgain.setTypeface(Typeface.DEFAULT);
        ((CompoundButton) findViewById(R.id.checkbox)).setOnCheckedChangeListener(this);

        btnSignUp = (Button) findViewById(R.id.btn_signup);
        btnSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signup:
                signup();
                break;
            default:

                break;
        }
    }

    /**
     * 注册：校验用户名、密码、两次输入的密码是否一致及邮箱，通过后提交注册
     */
    private void signup() {
        // All four values are trimmed, passwords included, so "  abc " is checked and sent as
        // "abc".
        username = editUserName.getText().toString().trim();
        password = editPassword.getText().toString().trim();
        password_again = editPasswordAgain.getText().toString().trim();
        email = editEmail.getText().toString().trim();

        // Only the first failing check shows a dialog. An empty value and an invalid one get the
        // same message.
        if (StringUtil.isEmpty(username)) {
            showConfirmDialog(R.string.tip_invalid_username, null);
        } else if (!StringUtil.isValidUsername(username)) {
            showConfirmDialog(R.string.tip_invalid_username, null);
        } else if (StringUtil.isEmpty(password)) {
            showConfirmDialog(R.string.tip_invalid_password, null);
        } else if (!StringUtil.isValidPassword(password)) {
            showConfirmDialog(R.string.tip_invalid_password, null);
        } else if (StringUtil.isEmpty(password_again) || !password.equals(password_again)) {
            showConfirmDialog(R.string.tip_password_not_same, null);
        } else if (StringUtil.isEmpty(email)) {
            showConfirmDialog(R.string.tip_invalid_email, null);
        } else if (!StringUtil.isValidEmail(email)) {
            showConfirmDialog(R.string.tip_invalid_email, null);
        } else {
            register(username, password, email);
        }
    }

    /**
     * 注册
     */
    private void register(final String username, String password, String email) {
        showProgressDialog(R.string.tip_signup_wait);

        RecHttpApi.getInstance().register(username, password, email, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // The progress dialog is closed before parsing, so it also goes away when the
                    // JSON is bad. If the reply is empty JSON, closing the dialog is the only
                    // thing that happens.
                    dismissProgressDialog();

                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        // optBoolean gives false when "success" is missing, so that case takes the
                        // error branch. There optInt gives 0 if "code" is missing.
                        if (jo.optBoolean("success")) {
                            ps.setUsername(username);
                            signupSuccessDialog();
                        } else {
                            int code = jo.optInt("code");
                            showShortToast(ResultCode.getErrorMsg(SignupActivity.this, code));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed gets the same message as a network failure.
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

    private void signupSuccessDialog() {
        // Declared final so the button listener can dismiss this same dialog.
        final MAlertDialog ad = new MAlertDialog(this);
        ad.setTitle(getString(R.string.tip_signup_success));

        ad.setPositiveButton(getString(R.string.label_ok), R.drawable.dialog_single_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                // Closing the activity returns the user to the previous screen.
                finish();
            }
        });
    }

    /**
     * 点击切换密码是否可见
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        showPassword(isChecked);
    }

    /**
     * 显示密码
     */
    private void showPassword(boolean isChecked) {
        if (isChecked) {//选择状态 显示明文--设置为可见的密码
            // When checked, both fields show plain text; when unchecked, both hide it.
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Setting the input type can change the font again, so the default typeface is applied
        // once more.
        editPassword.setTypeface(Typeface.DEFAULT);
        editPasswordAgain.setTypeface(Typeface.DEFAULT);
        Editable eb = editPassword.getText();
        // Puts the cursor back at the end of the first password field's text after its input type
        // changes.
        Selection.setSelection(eb, eb.length());
    }
}

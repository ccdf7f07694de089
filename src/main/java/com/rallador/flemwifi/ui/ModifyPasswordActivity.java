/*
 * Lets the user change their password: the confirm button runs local checks on three trimmed
 * fields, then sends the old and new password through RecHttpApi.changePassword. On a reply with
 * "success" true, the new password is stored in PreferenceUtil and the screen closes once the user
 * taps OK. The local old-password check compares against the value PreferenceUtil holds, so it
 * depends on that store being updated here after each change. The checkbox switches all three
 * fields between visible and masked text, and dialogs, toasts and the spinner come from the base
 * activity.
 */
package com.rallador.flemwifi.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.entity.ResultCode;
import com.rallador.flemwifi.utils.PreferenceUtil;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {

	private CheckBox checkBox;
	private EditText editOldPassword;
	private EditText editPassword;
	private EditText editRePassword;
	private Button btnConfirm;
	private PreferenceUtil ps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before initView looks up its views, or findViewById returns
		// null.
		setMContentView(R.layout.layout_change_password);
		ps = new PreferenceUtil(this);
		initView();
	}

	@Override
	public void initView() {
		setTitleText(R.string.label_change_password);
		editOldPassword = (EditText) findViewById(R.id.et_old_password);

		editPassword = (EditText) findViewById(R.id.et_password);
		editRePassword = (EditText) findViewById(R.id.et_rePassword);
		// Password fields are drawn in a monospace face by default; DEFAULT keeps them matching
		// the rest of the text.
		editOldPassword.setTypeface(Typeface.DEFAULT);
		editPassword.setTypeface(Typeface.DEFAULT);
		editRePassword.setTypeface(Typeface.DEFAULT);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(this);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			modifyPasswordAction();
			break;
		}
	}

	/**
	 * 修改密码操作
	 */
	private void modifyPasswordAction() {
		// Trimming means "  abc " is both checked and sent as "abc".
		String old_password = editOldPassword.getText().toString().trim();
		String password = editPassword.getText().toString().trim();
		String rePassword = editRePassword.getText().toString().trim();
		// 密码验证
		if (StringUtil.isEmpty(old_password)) {
			showConfirmDialog(R.string.tip_invalid_password, null);
			return;
		}
		if (!StringUtil.isValidPassword(old_password)) {
			showConfirmDialog(R.string.tip_invalid_password, null);
			return;
		}

		if (StringUtil.isEmpty(password)) {
			showConfirmDialog(R.string.tip_invalid_password, null);
			return;
		}
		if (!StringUtil.isValidPassword(password)) {
			showConfirmDialog(R.string.tip_invalid_password, null);
			return;
		}
		if (StringUtil.isEmpty(rePassword)) {
			showConfirmDialog(R.string.tip_invalid_password, null);
			return;
		}
		if (!StringUtil.isValidPassword(rePassword)) {
			showConfirmDialog(R.string.tip_invalid_password, null);
			return;
		}
		// This check happens before any network call, so a wrong old password never reaches the
		// server.
		String savedPassword = new PreferenceUtil(this).getPassword();
		if (!old_password.equals(savedPassword)) {
			showConfirmDialog(R.string.tip_old_password_wrong, null);
			return;
		}
		// The match check comes last, so a blank or malformed repeat reports an invalid password
		// rather than a mismatch.
		if (!password.equals(rePassword)) {
			showConfirmDialog(R.string.tip_new_password_unmatch, null);
			return;
		}
		modifyPassword(old_password, password);

	}

	/**
	 * 发送请求，修改密码
	 * 
	 * @param oldPassword
	 * @param newPassword
	 */
	private void modifyPassword(String oldPassword, String newPassword) {
		// This overload does not set progressIsShow, so it neither blocks nor is blocked by a
		// cancelable progress dialog.
		showProgressDialog(R.string.tip_forget_password_wait);
		RecHttpApi.getInstance().changePassword(oldPassword, newPassword, new HttpCallback() {
			@Override
			public void onSuccess(String data) {
				try {
					dismissProgressDialog();
					// An empty reply only dismisses the spinner and shows nothing else.
					if (!StringUtil.isEmptyJson(data)) {
						JSONObject jo = new JSONObject(data);
						boolean success = jo.optBoolean("success");
						if (success) {
							PreferenceUtil ps = new PreferenceUtil(ModifyPasswordActivity.this);
							ps.setPassword(editPassword.getText().toString().trim());
							// The screen closes only after the user taps OK on the success dialog.
							showConfirmDialog(R.string.tip_change_password_success, new OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
						} else {
							// The server's error code is turned into text by ResultCode; an empty
							// text produces no toast.
							int code = jo.optInt("code");
							showShortToast(ResultCode.getErrorMsg(ModifyPasswordActivity.this, code));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply is reported the same way as a network failure.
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

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD：显示密码
			editOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			editRePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			// InputType.TYPE_TEXT_VARIATION_PASSWORD：隐藏密码
			// InputType.TYPE_CLASS_TEXT:标准文本
			editOldPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			editRePassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
		// Changing the input type puts the monospace face back on password fields, so the default
		// face is set again in both branches.
		editOldPassword.setTypeface(Typeface.DEFAULT);
		editPassword.setTypeface(Typeface.DEFAULT);
		editRePassword.setTypeface(Typeface.DEFAULT);
		// Each cursor is placed after the last character so typing continues at the end after the
		// input type change.
		Editable old_editable = editOldPassword.getText();
		Selection.setSelection(old_editable, old_editable.length());
		Editable passwordEditable = editPassword.getText();
		Selection.setSelection(passwordEditable, passwordEditable.length());
		Editable rePasswordEditable = editRePassword.getText();
		Selection.setSelection(rePasswordEditable, rePasswordEditable.length());
	}
}

/*
 * Collects a username or email address and asks the server to start password recovery, or opens a
 * MAC-based password change screen. forgetPasswordAction validates the input and calls
 * forgetPassword, which shows a progress dialog until the server answers. When the MAC-based
 * screen reports success, the returned user name is passed back to this screen's own caller and
 * the screen closes.
 */
package com.rallador.flemwifi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallador.flemwifi.PageManager;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.entity.ResultCode;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Request code for the MAC-based change screen; onActivityResult only acts on results carrying
	 * this code.
	 */
	public final int REQUEST_CODE = 1;  //用于修改密码
	
	private EditText edit_username;
	private TextView tv_password_mac;
	private Button btn_confirm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMContentView(R.layout.layout_forget_password);

		initView();
	}
	
	@Override
	public void initView() {
		setTitleText(R.string.label_forget_password);
		
		edit_username = (EditText) findViewById(R.id.et_username);
		
		tv_password_mac = (TextView) findViewById(R.id.tv_password_mac);
		tv_password_mac.setOnClickListener(this);
		
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			forgetPasswordAction();
			break;
		case R.id.tv_password_mac:
			PageManager.startChangePasswordByMacAct(this, REQUEST_CODE);
			break;
		}
	}
	
	private void forgetPasswordAction() {
		
		String username = edit_username.getText().toString().trim();
        
        // Blank input and input that is neither a valid username nor a valid email address get the
        // same dialog, and no request is sent in either case.
        if (StringUtil.isEmpty(username) ) {
            showConfirmDialog(R.string.tip_invalid_username, null);
            return;
        }else if(!StringUtil.isValidUsername(username) && !StringUtil.isValidEmail(username)){//既不是有效用户名也不是有效邮箱地址
        	showConfirmDialog(R.string.tip_invalid_username, null);
            return;
        }
        
        forgetPassword(username);
        
	}
	
	private void forgetPassword(final String username) {
		showProgressDialog(R.string.tip_forget_password_wait);
		
		RecHttpApi.getInstance().forgetPassword(username,new HttpUtils.HttpCallback() {
		
			@Override
			public void onSuccess(String data) {
				try {
					dismissProgressDialog();
					if (!StringUtil.isEmptyJson(data)) {
						JSONObject jo = new JSONObject(data);
						if (jo.optBoolean("success")) {

							// The screen closes only when the user confirms the success dialog.
							showConfirmDialog(R.string.tip_forget_password_success,new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													finish();
												}
											});

						} else {
							int code = jo.optInt("code");
							showShortToast(ResultCode.getErrorMsg(ForgetPasswordActivity.this, code));
						}
					}
				} catch (JSONException e) {
					// A malformed reply is only logged; the progress dialog was already dismissed
					// above, so the user sees no message.
					e.printStackTrace();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK, such as the user backing out of the change screen,
		// leaves this screen open.
		if(resultCode == RESULT_OK){
			
			switch (requestCode) {
			case REQUEST_CODE:
				
				// Only a true "flag" extra counts as a successful change; the "user" extra is then
				// forwarded under the same key, together with RESULT_OK.
				boolean result = data.getBooleanExtra("flag", false);
				if(result){
					String username = data.getStringExtra("user");
					Intent responseIntent = new Intent();
					responseIntent.putExtra("user", username);
					setResult(RESULT_OK, responseIntent);
					finish();
				}
				break;
			}
		}

	}
	
	
}

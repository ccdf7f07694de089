/*
 * Login screen that checks credentials, logs in through RecHttpApi, then copies the account's
 * device list into the local DeviceDao before it opens the main screen. onCreate reads the intent
 * extras and builds the views from PreferenceUtil state. It then checks the network and the
 * always-finish setting; if both pass and the screen was not reached by logout, a saved auto-login
 * fires. Automatic and manual logins both go through callLoginApi, whose success leads to
 * queryWIFIDeviceList and then startMainActivity. The cancleLogin flag is set when the progress
 * dialog is cancelled and is checked only in the device-list callback.
 */
package com.rallador.flemwifi.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallador.flemwifi.DeviceCache;
import com.rallador.flemwifi.MApplication;
import com.rallador.flemwifi.PageManager;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.adapter.UserNameAdapter;
import com.rallador.flemwifi.db.DeviceDao;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.ResultCode;
import com.rallador.flemwifi.service.DeviceSynchService;
import com.rallador.flemwifi.synch.ImageDownloadManager;
import com.rallador.flemwifi.utils.AppUtil;
import com.rallador.flemwifi.utils.PreferenceUtil;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends NoTitleBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Upper bound on remembered usernames; cacheUserName trims its most-recent-first list to this
	 * length.
	 */
	public static final int MAX_CACHE_USERNAME_NUMBER = 5;
	private EditText editUserName;
	private ImageView btnShowUserNameList;
	private EditText editPassword;
	private Button btnLogin;
	private Button btnSignUp;
	private TextView tvForgetPassword;
	private PreferenceUtil ps;
	private ListView userNameListView;
	private CheckBox autoLogin;
	/**
	 * Set when the user cancels the login progress dialog and cleared at the start of each
	 * callLoginApi; while true, a device-list reply is ignored, so no sync or navigation happens.
	 */
	private boolean cancleLogin = false;
	/**
	 * Time of the last back press that showed the exit toast, read by onKeyDown for the two-press
	 * exit.
	 */
	private long mLastPressTime = 0;
	/**
	 * True when opened with the logout extra; it blocks auto-login and keeps startMainActivity
	 * from starting DeviceSynchService.
	 */
	private boolean fromLogout = false;
	/**
	 * Index from the intent, passed to the main screen together with mac, and only after an
	 * auto-login.
	 */
	private int pinIndex;
	private ArrayList<String> userNameList = null;
	public static final int REQUEST_CODE = 1;
	private DeviceDao deviceDao;
	private String mac;
	/**
	 * True only on the auto-login path; startMainActivity uses it to decide whether mac and
	 * pinIndex are passed on.
	 */
	private boolean redirectPushRecord = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		deviceDao = new DeviceDao();
		ps = new PreferenceUtil(this);
		// handleParam and initView must both run before checkNetworkAndSetting: it reads
		// fromLogout, and autoLogin() reads the checkbox that initView sets.
		handleParam();
		initView();
		checkNetworkAndSetting();
	}

	private void handleParam() {
		fromLogout = getIntent().getBooleanExtra("logout", false);
		mac = getIntent().getStringExtra("mac");
		// Defaults to 0 when the extra is absent.
		pinIndex = getIntent().getIntExtra("index", 0);
	}

	private void initView() {
		// The saved history feeds the drop-down list and decides, in reloadCacheUserNameList,
		// whether the arrow button is shown.
		userNameList = ps.getUsernameList();

		userNameListView = (ListView) findViewById(R.id.user_listview);
		UserNameAdapter userAdapter = new UserNameAdapter(userNameList, this);
		userNameListView.setAdapter(userAdapter);
		userNameListView.setOnItemClickListener(this);

		editUserName = (EditText) findViewById(R.id.edit_username);
		editUserName.setOnClickListener(this);

		btnShowUserNameList = (ImageView) findViewById(R.id.btn_show_username_list);
		btnShowUserNameList.setOnClickListener(this);

		editPassword = (EditText) findViewById(R.id.edit_password);
		editPassword.setTypeface(Typeface.DEFAULT);
		// Prefilled from preferences; onItemClick replaces or clears it when a name is picked from
		// the history.
		editPassword.setText(ps.getPassword());

		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);

		btnSignUp = (Button) findViewById(R.id.btn_signup);
		btnSignUp.setOnClickListener(this);

		tvForgetPassword = (TextView) findViewById(R.id.forgot_password);
		String forgetPasswordText = getString(R.string.label_forget_password);
		SpannableString spStr = new SpannableString(forgetPasswordText);
		// Underlines the whole string, from index 0 to its length.
		spStr.setSpan(new UnderlineSpan(), 0, forgetPasswordText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvForgetPassword.setText(spStr);
		tvForgetPassword.setOnClickListener(this);

		autoLogin = (CheckBox) findViewById(R.id.auto_login);
		autoLogin.setChecked(ps.getAutoLogin());
		// The listener is attached after setChecked, so restoring the saved state does not write
		// it back; from then on every toggle is saved at once.
		autoLogin.setOnCheckedChangeListener(this);

		String username = ps.getUsername();
		// An empty saved username marks a first login and shows a hint toast.
		if (StringUtil.isEmpty(username)) {
			showShortToast(getString(R.string.tip_first_login));
		}
	}

	private void checkNetworkAndSetting() {
		int alwaysFinish = Settings.System.getInt(this.getContentResolver(),Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);	//应用不保留状态
		// Checks run in order: no network first, then the always-finish setting (value 1 means
		// on). Either one shows a dialog whose confirm exits the app, and auto-login can run only
		// when both pass.
		if (!AppUtil.isNetworkConnected(this)) {
			showConfirmDialog(getString(R.string.tip_enable_network),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MApplication.getInstance().exitApp();
						}
					});
		} else if (alwaysFinish == 1) {
			showConfirmDialog(getString(R.string.tip_always_finish),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MApplication.getInstance().exitApp();
						}
					});
		} else if (!fromLogout) {
			if (ps.getAutoLogin()) {
				autoLogin();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume and refills the username and checkbox from preferences.
		reloadCacheUserNameList();
	}

	private void reloadCacheUserNameList() {
		if (userNameList != null && userNameList.size() > 0) {
			btnShowUserNameList.setVisibility(View.VISIBLE);
		} else {
			btnShowUserNameList.setVisibility(View.GONE);
		}
		// Replaces whatever is in the field with the saved username.
		editUserName.setText(ps.getUsername());
		autoLogin.setChecked(ps.getAutoLogin());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_username:
			userNameListView.setVisibility(View.GONE);
			break;
		case R.id.btn_show_username_list:
			displayLoginHistory();
			break;
		case R.id.forgot_password:
			PageManager.startForgetPasswordAct(this, REQUEST_CODE);
			break;
		case R.id.btn_login:
			manualLogin();
			break;
		case R.id.btn_signup:
			PageManager.startSignupAct(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ps.setAutoLogin(isChecked);
	}

	private void displayLoginHistory() {
		// Toggles the history list; opening it also hides the soft keyboard.
		if (userNameListView.getVisibility() == View.VISIBLE) {
			btnShowUserNameList
					.setImageResource(R.drawable.btn_down_arrow_active);
			userNameListView.setVisibility(View.GONE);
		} else {
			btnShowUserNameList
					.setImageResource(R.drawable.btn_down_arrow_active);
			userNameListView.setVisibility(View.VISIBLE);

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void autoLogin() {
		String username = ps.getUsername();
		String password = ps.getPassword();
		// Needs both saved credentials and a checked box; the box was set from the same preference
		// in initView.
		if (!StringUtil.isEmpty(username) && !StringUtil.isEmpty(password)
				&& autoLogin.isChecked()) {
			redirectPushRecord = true;
			callLoginApi(username, password);
		}
	}

	private void manualLogin() {
		// Cleared so a manual login never forwards the push-record mac.
		redirectPushRecord = false;
		// Both fields are trimmed before the checks, so a password made only of spaces counts as
		// empty.
		String username = editUserName.getText().toString().trim();
		String password = editPassword.getText().toString().trim();
		if (StringUtil.isEmpty(username)) {
			showConfirmDialog(getString(R.string.tip_invalid_username), null);
		} else if (!StringUtil.isValidUsername(username)
				&& !StringUtil.isValidEmail(username)) {
			showConfirmDialog(getString(R.string.tip_invalid_username), null);
		} else if (StringUtil.isEmpty(password)) {
			showConfirmDialog(getString(R.string.tip_invalid_password), null);
		} else if (!StringUtil.isValidPassword(password)) {
			showConfirmDialog(getString(R.string.tip_invalid_password), null);
		} else {
			PreferenceUtil ps = new PreferenceUtil(this);
			// Credentials and the checkbox are saved before the request is sent, so they stay
			// saved even if the login then fails.
			ps.setUsername(username);
			ps.setPassword(password);
			ps.setAutoLogin(autoLogin.isChecked());
			callLoginApi(username, password);
		}
	}

	private void callLoginApi(String username, String password) {
		// Reset here so a cancel from an earlier attempt does not block this one.
		this.cancleLogin = false;
		this.showProgressDialog(getString(R.string.tip_login_wait),
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						LoginActivity.this.cancleLogin = true;
					}
				});
		// The country code of the current locale, for example "US", is sent along with the app
		// version.
		String country = this.getResources().getConfiguration().locale
				.getCountry();
		String appVersion = MApplication.getInstance().getVersionName();
		RecHttpApi.getInstance().login(username, password, country, appVersion,
				"YOUR_APP_ID", new HttpUtils.HttpCallback() {
					@Override
					public void onSuccess(String data) {
						try {
							LoginActivity.this.dismissProgressDialog();
							// When StringUtil.isEmptyJson rejects the reply, nothing more happens;
							// the dialog is already dismissed.
							if (!StringUtil.isEmptyJson(data)){
								JSONObject jo = new JSONObject(data);
								// A true success flag leads to the device-list request; otherwise
								// ResultCode turns the numeric code into a message.
								if (jo.optBoolean("success")) {
									queryWIFIDeviceList();
								} else {
									int code = jo.optInt("code");
									showShortToast(ResultCode.getErrorMsg(
											LoginActivity.this, code));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String msg) {
						super.onError(msg);
						LoginActivity.this.dismissProgressDialog();
						// A failure of either request ends with the same timeout toast.
						LoginActivity.this.showShortToast(R.string.tip_request_timeout);
					}
				});
	}

	private void queryWIFIDeviceList() {
		RecHttpApi.getInstance().getWIFIDeviceList(new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String data) {
				if (!LoginActivity.this.cancleLogin) {
					try {
						if (!StringUtil.isEmptyJson(data)) {
							JSONObject jo = new JSONObject(data);
							if (jo.optBoolean("success")) {
								//初始化所有的未同步的设备
								deviceDao.initAllDeviceUnSynch();
								List<Device> list = Device.fromJson(data);
								if (list != null && list.size() > 0) {
									for (Device serverDevice : list) {
										if (serverDevice != null) {
											Device localDevice = deviceDao
													.getByMac(serverDevice
															.getMacAddr());
											// Matched by MAC address: an unknown MAC is inserted
											// with false as the second argument, and a known one
											// is updated.
											if (localDevice == null) {
												deviceDao.addDevice(
														serverDevice, false);
											} else {
												deviceDao
														.updateDevice(serverDevice);
											}
											//修改同步状态
											deviceDao.synchDownSuccess(serverDevice);
										}
									}
								}
								// 同步服务器端 已删除设备
								deviceDao.deleteLocalExtraDevice();
								deviceDao.synchAllDeletedDevice();
								//开启同步图片下载
								new ImageDownloadManager().start();
								//启动主页面
								startMainActivity();
							} else {
								int code = jo.optInt("code");
								showShortToast(ResultCode.getErrorMsg(
										LoginActivity.this, code));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(String msg) {
				super.onError(msg);
				LoginActivity.this.dismissProgressDialog();
				LoginActivity.this.showShortToast(R.string.tip_request_timeout);
			}
		});
	}
	
    private void startSynchService(){
    	Intent intentSynchUp = new Intent();
    	intentSynchUp.setClass(LoginActivity.this, DeviceSynchService.class);
    	intentSynchUp.setAction("com.rallador.rec.service.UploadService");
        startService(intentSynchUp);
    }

	private void startMainActivity() {
		// Called after the device sync, so the cache is filled only once the database rows have
		// been updated.
		DeviceCache.getInstance().addDeviceListToCache();
		cacheUserName();
		//打开同步服务
		if(!fromLogout){
			startSynchService();
		}
		this.dismissProgressDialog();
		// mac and pinIndex are passed only after an auto-login with a non-empty mac; MainActivity
		// then opens the push record screen.
		if (redirectPushRecord && !StringUtil.isEmpty(mac)) {
			PageManager.startMainActWithParam(LoginActivity.this, mac, pinIndex);
		} else {
			PageManager.startMainAct(LoginActivity.this);
		}
		// finish removes the login screen, so Back from the main screen does not return here.
		finish();
	}

	/**
	 * Keeps a most-recent-first history without duplicates. With a limit of 5, [b,c,d,e,f] plus a
	 * login as a gives [a,b,c,d,e,f], and index 5 is then removed, leaving [a,b,c,d,e]. A login as
	 * c instead removes c first and gives [c,b,d,e,f].
	 */
	private void cacheUserName() {
		if (userNameList == null) {
			userNameList = new ArrayList<String>();
		}
		String username = editUserName.getText().toString().trim();
		int index = userNameList.indexOf(username);
		if (index != -1) {
			userNameList.remove(index);
		}

		userNameList.add(0, username);
		if (userNameList.size() > MAX_CACHE_USERNAME_NUMBER) {
			userNameList.remove(MAX_CACHE_USERNAME_NUMBER);
		}
		ps.setUsernameList(userNameList);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press, or one more than 2000 ms after the last, shows a toast and
			// records the time; a second press within 2000 ms exits the whole app. Back is always
			// consumed here.
			if (System.currentTimeMillis() - mLastPressTime > 2000) {
				showShortToast(R.string.tip_exit);
				mLastPressTime = System.currentTimeMillis();
			} else {
				MApplication.getInstance().exitApp();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String currentUserName = (String) parent.getItemAtPosition(position);
		editUserName.setText(currentUserName);
		// The saved password is filled in only for the saved username; any other name clears the
		// field.
		if (currentUserName.equals(ps.getUsername())) {
			editPassword.setText(ps.getPassword());
		} else {
			editPassword.setText("");
		}
		userNameListView.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the forget-password request is handled; a non-empty returned user replaces the
		// username.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE:
				String username = data.getStringExtra("user");
				if (!StringUtil.isEmpty(username)) {
					editUserName.setText(username);
				}
				break;
			default:
				break;
			}
		}
	}
}

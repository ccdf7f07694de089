/*
 * Lets the user set a one-shot countdown for one pin of a device. The device, pin index and an
 * optional existing countdown come from the launching intent. An hour/minute picker is kept in
 * step with six preset radio buttons. Save sends a CountDown through NetLibApi and shows a
 * progress dialog. The reply comes back through setCountDown while the activity is registered in
 * onResume; it is passed to mHandler on the main thread, which finishes with RESULT_OK. A
 * ten-second delayed message dismisses the dialog if no reply arrives first.
 */
package com.rallador.flemwifi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.entity.CountDown;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.sdk.widget.timepicker.CustomCountDownPicker;
import com.rallador.flemwifi.ui.listener.CountDownDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.UIListenerMananger;
import com.rallador.flemwifi.utils.DateTimeUtil;
import com.rallador.rec.netlib.constants.NetworkLibConstants.BrightLevel;

public class EditCountDownActivity extends BaseActivity implements View.OnClickListener,
		CustomCountDownPicker.OnTimeChangedListener, CountDownDataChangeUIListener {

	/**
	 * Message codes for mHandler: SET_COUNT_DOWN carries the device's result code, and
	 * CLOSE_DIALOG is the save timeout.
	 */
	private final int SET_COUNT_DOWN = 0;
	private final int CLOSE_DIALOG = 1;

	private Button btnSave;
	private Button btnCancel;
	private RadioButton btnFiveMin;
	private RadioButton btnTenMin;
	private RadioButton btnFifteenMin;
	private RadioButton btnthirtyMin;
	private RadioButton btnOneHour;
	private RadioButton btnTwoHour;

	private CustomCountDownPicker countDownPicker;

	/**
	 * True when opened to create a countdown; it picks the title and decides whether initViewData
	 * loads oldCountDown into the picker.
	 */
	private boolean isNew = false;
	private CountDown oldCountDown;
	private Device device;
	private int pinIndex;

	private ToggleButton tb_power;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMContentView(R.layout.layout_edit_count_down);
		// handleParam must run first because initView reads isNew, and initViewData must come
		// after initView because it writes into the views initView looks up.
		handleParam();
		initView();
		initViewData();
	}

	private void handleParam() {
		isNew = getIntent().getBooleanExtra("flag", false);
		device = getIntent().getParcelableExtra("obj");
		pinIndex = getIntent().getIntExtra("index", 0);
		oldCountDown = getIntent().getParcelableExtra("timer");
	}

	@Override
	public void initView() {
		if (isNew) {
			setTitleText(R.string.label_count_down);
		} else {
			setTitleText(R.string.label_edit);
		}
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);

		btnFiveMin = (RadioButton) findViewById(R.id.radio_five_min);
		btnTenMin = (RadioButton) findViewById(R.id.radio_ten_min);
		btnFifteenMin = (RadioButton) findViewById(R.id.radio_fifteen_min);
		btnthirtyMin = (RadioButton) findViewById(R.id.radio_thirty_min);
		btnOneHour = (RadioButton) findViewById(R.id.radio_one_hour);
		btnTwoHour = (RadioButton) findViewById(R.id.radio_two_hour);

		btnFiveMin.setOnClickListener(this);
		btnTenMin.setOnClickListener(this);
		btnFifteenMin.setOnClickListener(this);
		btnthirtyMin.setOnClickListener(this);
		btnOneHour.setOnClickListener(this);
		btnTwoHour.setOnClickListener(this);

		countDownPicker = (CustomCountDownPicker) findViewById(R.id.count_down_picker);
		countDownPicker.setOnTimeChangedListener(this);
		// Default of 0 h 5 min; initViewData overwrites it when an existing countdown is edited.
		countDownPicker.setCurrentHour(0);
		countDownPicker.setCurrentMinute(5);

		tb_power = (ToggleButton) findViewById(R.id.tb_power);
	}

	private void initViewData() {
		if ((!isNew) && (oldCountDown != null)) {
			// The returned array is read as remaining hours at index 0 and minutes at index 1,
			// both narrowed to int for the picker.
			long[] arr = DateTimeUtil.calculateCountDownOffset(oldCountDown.getStopTime());
			int old_hour = (int) arr[0];
			int old_minute = (int) arr[1];
			countDownPicker.setCurrentHour(old_hour);
			countDownPicker.setCurrentMinute(old_minute);
			if (oldCountDown.getOpenState() == BrightLevel.OPEN) {
				tb_power.setChecked(true);
			} else {
				tb_power.setChecked(false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so replies that arrive while the activity
		// is paused are not delivered here.
		UIListenerMananger.getInstance().registerCountDownListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UIListenerMananger.getInstance().unRegisterCountDownListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_save:
			// The dialog stays up until mHandler gets either a SET_COUNT_DOWN reply or the
			// CLOSE_DIALOG timeout.
			showProgressDialog(R.string.tip_reqeust_saving);
			CountDown countDown = getUTCCountDown();

			NetLibApi.getInstance().setCountDown(device, pinIndex, countDown);
			// 1000 * 10 = 10,000 ms; a reply removes this pending message before it fires.
			mHandler.sendEmptyMessageDelayed(CLOSE_DIALOG, 1000 * 10);
			break;
		// Each preset sets the picker to its duration and unchecks the other five buttons by hand.
		case R.id.radio_five_min:
			countDownPicker.setCurrentHour(0);
			countDownPicker.setCurrentMinute(5);
			btnTenMin.setChecked(false);
			btnFifteenMin.setChecked(false);
			btnthirtyMin.setChecked(false);
			btnOneHour.setChecked(false);
			btnTwoHour.setChecked(false);
			break;
		case R.id.radio_ten_min:
			countDownPicker.setCurrentHour(0);
			countDownPicker.setCurrentMinute(10);
			btnFiveMin.setChecked(false);
			btnFifteenMin.setChecked(false);
			btnthirtyMin.setChecked(false);
			btnOneHour.setChecked(false);
			btnTwoHour.setChecked(false);
			break;
		case R.id.radio_fifteen_min:
			countDownPicker.setCurrentHour(0);
			countDownPicker.setCurrentMinute(15);
			btnFiveMin.setChecked(false);
			btnTenMin.setChecked(false);
			btnthirtyMin.setChecked(false);
			btnOneHour.setChecked(false);
			btnTwoHour.setChecked(false);
			break;
		case R.id.radio_thirty_min:
			countDownPicker.setCurrentHour(0);
			countDownPicker.setCurrentMinute(30);
			btnFiveMin.setChecked(false);
			btnTenMin.setChecked(false);
			btnFifteenMin.setChecked(false);
			btnOneHour.setChecked(false);
			btnTwoHour.setChecked(false);
			break;
		case R.id.radio_one_hour:
			countDownPicker.setCurrentHour(1);
			countDownPicker.setCurrentMinute(0);
			btnFiveMin.setChecked(false);
			btnTenMin.setChecked(false);
			btnFifteenMin.setChecked(false);
			btnthirtyMin.setChecked(false);
			btnTwoHour.setChecked(false);
			break;
		case R.id.radio_two_hour:
			countDownPicker.setCurrentHour(2);
			countDownPicker.setCurrentMinute(0);
			btnFiveMin.setChecked(false);
			btnTenMin.setChecked(false);
			btnFifteenMin.setChecked(false);
			btnthirtyMin.setChecked(false);
			btnOneHour.setChecked(false);
			break;
		default:
			break;
		}
	}

	/**
	 * stopTime comes from DateTimeUtil.getCountDownOffset on the picker's hours and minutes. The
	 * entry is fixed as number 1, not repeating and activated, and the power toggle chooses OPEN
	 * or CLOSE.
	 */
	private CountDown getUTCCountDown() {
		int stopTime = DateTimeUtil.getCountDownOffset(countDownPicker.getCurrentHour(), countDownPicker.getCurrentMinute());
		CountDown cd = new CountDown();
		cd.setNum(1);
		cd.setRepeat(0);
		cd.setActivated(1);
		cd.setStopTime(stopTime);
		cd.setOpenState(tb_power.isChecked() ? BrightLevel.OPEN : BrightLevel.CLOSE);
		cd.setPinIndex(pinIndex);
		return cd;
	}

	/**
	 * Clears all six presets, then checks the one whose duration equals the picker exactly. For
	 * example, 1:00 checks the one-hour button, while 1:05 leaves none checked.
	 */
	@Override
	public void onTimeChanged(CustomCountDownPicker view, int hourOfDay, int minute) {
		btnFiveMin.setChecked(false);
		btnTenMin.setChecked(false);
		btnFifteenMin.setChecked(false);
		btnthirtyMin.setChecked(false);
		btnOneHour.setChecked(false);
		btnTwoHour.setChecked(false);
		if (hourOfDay == 0 && minute == 5) {
			btnFiveMin.setChecked(true);
		} else if (hourOfDay == 0 && minute == 10) {
			btnTenMin.setChecked(true);
		} else if (hourOfDay == 0 && minute == 15) {
			btnFifteenMin.setChecked(true);
		} else if (hourOfDay == 0 && minute == 30) {
			btnthirtyMin.setChecked(true);
		} else if (hourOfDay == 1 && minute == 0) {
			btnOneHour.setChecked(true);
		} else if (hourOfDay == 2 && minute == 0) {
			btnTwoHour.setChecked(true);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on the UI thread and may touch views and dialogs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_COUNT_DOWN:
				int result = (Integer) msg.obj;
				// Result 255 only adds a limit toast; the activity still dismisses the dialog and
				// finishes with RESULT_OK.
				if (result == 255) {
					showShortToast(R.string.tip_count_down_limit);
				}
				dismissProgressDialog();
				// Cancels the pending timeout so a timeout toast does not follow a successful
				// reply.
				mHandler.removeMessages(CLOSE_DIALOG);
				Intent responseIntent = new Intent();
				setResult(RESULT_OK, responseIntent);
				finish();
				break;
			case CLOSE_DIALOG:
				// On timeout the activity stays open, so pressing Save again sends a new request
				// and starts a new ten-second timer.
				dismissProgressDialog();
				showShortToast(R.string.tip_request_timeout);
				break;
			}
		}
	};

	@Override
	public void setCountDown(String mac, int result) {
		// Replies for other devices are ignored by comparing MAC addresses with the device from
		// the intent.
		if (device.getMacAddr().equals(mac)) {
			mHandler.sendMessage(mHandler.obtainMessage(SET_COUNT_DOWN, result));
		}
	}

	@Override
	public void queryCountDown() {
	}
}

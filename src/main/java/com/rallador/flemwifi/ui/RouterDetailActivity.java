/*
 * Shows one device passed in through the intent extra "obj" and lets the user manage its scheduled
 * restart timer (the alarm calls) and power-off window (the anti-theft calls), restart it now,
 * check and install firmware, or reset it to factory settings. User actions call NetLibApi and
 * usually post a delayed HINT_MESSAGE as a timeout; the matching listener callback removes that
 * message when the reply arrives. Callbacks arrive only between onResume and onPause, where the
 * listeners are registered and removed. Loading is a chain: queryAlarm, then its callback asks for
 * anti-theft, and that callback ends the spinner. mRestartTimer and mPowerTimer are the working
 * timers shared by the popups, switches and callbacks.
 */
package com.rallador.flemwifi.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.flemwifi.DeviceCache;
import com.rallador.flemwifi.PageManager;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.custom.TimePowerOffPopupWindow;
import com.rallador.flemwifi.custom.TimeRestartPopupWindow;
import com.rallador.flemwifi.db.DeviceDao;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.Timer;
import com.rallador.flemwifi.sdk.widget.CircleImageView;
import com.rallador.flemwifi.sdk.widget.MAlertDialog;
import com.rallador.flemwifi.sdk.widget.RightPopWindow;
import com.rallador.flemwifi.sdk.widget.pulltorefresh.PullToRefreshBase;
import com.rallador.flemwifi.sdk.widget.pulltorefresh.PullToRefreshScrollView;
import com.rallador.flemwifi.ui.listener.AlarmDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.AntiTheftDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.DeviceDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.DeviceFirmwareUpgradeUIListener;
import com.rallador.flemwifi.ui.listener.DeviceGetFirmwareVersionUIListener;
import com.rallador.flemwifi.ui.listener.DeviceResetFactorySettingListener;
import com.rallador.flemwifi.ui.listener.UIListenerMananger;
import com.rallador.flemwifi.utils.ByteUtil;
import com.rallador.flemwifi.utils.DateTimeUtil;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.constants.NetworkLibConstants.ApiCmdID;

import java.util.List;

import static com.rallador.rec.netlib.constants.NetworkLibConstants.TIME_NO_SET;

public class RouterDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener,
        OnClickListener, PopupWindow.OnDismissListener, DeviceFirmwareUpgradeUIListener,
        DeviceResetFactorySettingListener, DeviceGetFirmwareVersionUIListener,
        DeviceDataChangeUIListener, AlarmDataChangeUIListener, AntiTheftDataChangeUIListener {

    /**
     * Message codes for mHandler; each selects one case in handleMessage. HINT_MESSAGE carries a
     * string resource id in arg1 and is what every 10 second request timeout posts.
     */
    private final int QUERY_ALARM_COMPLETED = 1;
    private final int CANCLE_RESTART_PROGRESS = 2;
    private final int RESET_FACTORY = 3;
    private final int FIRMWARE_UPGRADE_SUCCESS = 4;
    private final int HINT_MESSAGE = 5;
    private final int QUERY_DEVICE_INFO = 6;
    private RightPopWindow menuWindow;
    private CircleImageView mDeviceImage;
    private RelativeLayout mDeviceImageItem;
    private RelativeLayout mDeviceInfoItem;
    private RelativeLayout mDeviceItem;
    private Device device;
    private PullToRefreshScrollView mPtrFrame;
    private LinearLayout linearPoweroff;
    private LinearLayout linearRestart;
    /**
     * Working copies of the two timers: the UI and popups show them and requests send them, but
     * they are stored back into device only by a success reply or a query result.
     */
    private Timer mRestartTimer;
    private Timer mPowerTimer;
    private TimeRestartPopupWindow timeRestart;
    private TimePowerOffPopupWindow timePowerOff;
    private RelativeLayout linearRoot;
    private RelativeLayout rlCanvers;
    private RelativeLayout rlProgress;
    private ImageView ivSwitchRestart;
    private ImageView ivSwitchPowerOff;
    private TextView tvAlarm;
    private TextView tvPowerTime;
    private TextView tvPowerWeek;
    /**
     * Fade rlCanvers, the cover behind the timer popups; only the end of hideAnim sets it GONE, so
     * the cover stays until the popup is dismissed.
     */
    private Animation showAnim;
    private Animation hideAnim;
    private DeviceDao deviceDao;
    /**
     * Highest upgrade progress accepted so far; lower reports are dropped, and it is reset to 0
     * when an upgrade starts.
     */
    private int currentProgress = 0;
    private MAlertDialog upgradeDialog;
    /**
     * Keeps a second upgrade prompt from opening while one is up; both of its buttons clear it.
     */
    private boolean confirmUpgradeDialogShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMContentView(R.layout.activity_router_detail);
        deviceDao = new DeviceDao();
        // Must run before initView, because initView reaches initTimer, which reads device.
        handleParam();
        initView();
    }

    public void handleParam() {
        Intent intent = getIntent();
        device = intent.getParcelableExtra("obj");
    }

    @Override
    public void onRightClick() {
        // The menu is built once and reused; pressing the button again while it shows closes it.
        if (menuWindow == null) {
            menuWindow = new RightPopWindow(this, itemsOnClick, true);
        }
        if (menuWindow.isShowing()) {
            menuWindow.dismiss();
        } else {
            menuWindow.showAsDropDown(findViewById(R.id.btn_right), 0, 0);
        }
    }

    @Override
    public void initView() {
        setTitleText(getString(R.string.label_control));
        setRightDrawables(R.drawable.btn_setting_normal);
        setRightBtnVisible(View.VISIBLE);
        mDeviceImage = (CircleImageView) findViewById(R.id.mDeviceImage);
        mDeviceImage.setOnClickListener(this);
        mDeviceImageItem = (RelativeLayout) findViewById(R.id.mDeviceImageItem);
        mDeviceInfoItem = (RelativeLayout) findViewById(R.id.mDeviceInfoItem);
        mDeviceItem = (RelativeLayout) findViewById(R.id.mDeviceItem);
        linearPoweroff = (LinearLayout) findViewById(R.id.linear_poweroff);
        linearPoweroff.setOnClickListener(this);
        linearRestart = (LinearLayout) findViewById(R.id.linear_restart);
        linearRestart.setOnClickListener(this);
        linearRoot = (RelativeLayout) findViewById(R.id.rootview);
        rlCanvers = (RelativeLayout) findViewById(R.id.rl_canvers);
        rlProgress = (RelativeLayout) findViewById(R.id.rl_progress);
        ivSwitchRestart = (ImageView) findViewById(R.id.iv_switch_restart);
        ivSwitchRestart.setOnClickListener(this);
        ivSwitchPowerOff = (ImageView) findViewById(R.id.iv_switch_poweroff);
        ivSwitchPowerOff.setOnClickListener(this);
        tvAlarm = (TextView) findViewById(R.id.tv_alarm);
        tvPowerTime = (TextView) findViewById(R.id.tv_power_time);
        tvPowerWeek = (TextView) findViewById(R.id.tv_power_week);
        mPtrFrame = (PullToRefreshScrollView) findViewById(R.id.ptr_frame);
        mPtrFrame.setOnRefreshListener(this);
        showAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_show_anim);
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_hide_anim);
        // Both listeners keep the cover visible while animating; only the end of hideAnim hides
        // it.
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rlCanvers.setVisibility(RelativeLayout.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlCanvers.setVisibility(RelativeLayout.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rlCanvers.setVisibility(RelativeLayout.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlCanvers.setVisibility(RelativeLayout.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        timeRestart = new TimeRestartPopupWindow(RouterDetailActivity.this,
                new TimeRestartPopupWindow.OnDoneListener() {

                    @Override
                    public void onDone(final Timer timer) {
                        // Turning on the restart timer while the power-off window is active asks
                        // for confirmation first; otherwise it saves at once. The else belongs to
                        // the inner if, so with a null mRestartTimer nothing is saved.
                        if (mRestartTimer != null)
                            if (mPowerTimer.getbActivated() == 1 && mRestartTimer.getbActivated() == 0) {
                                showSelectDialog(R.string.tip_router_time_overlap, new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        setAlarmTimer(timer);
                                    }
                                }, null);
                            } else
                                setAlarmTimer(timer);
                    }
                });
        timePowerOff = new TimePowerOffPopupWindow(RouterDetailActivity.this,
                new TimePowerOffPopupWindow.OnDoneListener() {

                    @Override
                    public void onDone(final Timer timer) {
                        // Mirror of the restart rule: an active restart timer and an inactive
                        // power-off timer need confirmation before saving.
                        if (mPowerTimer != null)
                            if (mRestartTimer.getbActivated() == 1 && mPowerTimer.getbActivated() == 0) {
                                showSelectDialog(R.string.tip_router_time_overlap, new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        setAntiTheftTimer(timer);
                                    }
                                }, null);

                            } else {
                                setAntiTheftTimer(timer);
                            }
                    }
                });
        timeRestart.setOnDismissListener(this);
        timePowerOff.setOnDismissListener(this);
        // Both timers must exist before the popups and labels below read them.
        initTimer();
        timeRestart.setTime(mRestartTimer);
        timePowerOff.setTime(mPowerTimer);
        refreshRestartUI();
        refreshPowerUI();
        // Pull-to-refresh stays off and the spinner shows until the first load ends, through
        // QUERY_ALARM_COMPLETED or the queryAntiTheft callback.
        mPtrFrame.setEnabled(false);
        rlProgress.setVisibility(RelativeLayout.VISIBLE);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        rlProgress.setVisibility(RelativeLayout.VISIBLE);
        // Starts the query chain; the message one second later ends the spinner whether or not a
        // reply has come.
        NetLibApi.getInstance().queryAlarm(device, 0);
        mHandler.sendEmptyMessageDelayed(QUERY_ALARM_COMPLETED, 1000);
    }

    /**
     * Adopts the time from the popup, forces it on and shows it before the device confirms. The
     * reply reaches setAlarm, which cancels the 10 second timeout; without a reply HINT_MESSAGE
     * shows the timeout text.
     */
    public void setAlarmTimer(Timer timer) {
        mRestartTimer = timer;
        timer.setbActivated(1);
        refreshRestartUI();
        NetLibApi.getInstance().setAlarm(device, 0, mRestartTimer, false);
        showProgressDialog(R.string.tip_reqeust_saving);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_request_timeout, 0), 10000);
    }

    public void setAntiTheftTimer(Timer timer) {
        mPowerTimer = timer;
        timer.setbActivated(1);
        refreshPowerUI();
        NetLibApi.getInstance().setAntiTheft(device, 0, mPowerTimer, false);
        showProgressDialog(R.string.tip_reqeust_saving);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_request_timeout, 0), 10000);
    }

    /**
     * Builds defaults only when the device holds no timer: restart at 03:00 every day with stop
     * time TIME_NO_SET, and power-off from 22:00 to 06:00 with no repeat days. Both start inactive
     * with index 1 and pin 0.
     */
    public void initTimer() {
        mRestartTimer = device.getmRestartTimer();
        if (mRestartTimer == null) {
            int startHour = 3;
            int startMinute = 0;
            int stopHour = TIME_NO_SET;
            int stopMinute = TIME_NO_SET;
            // An all-true array gives the everyday mask, the same value getWeekString compares
            // against.
            int repeat = DateTimeUtil.getFlagByte(new boolean[] {true, true, true, true, true, true,
                    true});
            mRestartTimer = new Timer();
            mRestartTimer.setIndex(1);
            mRestartTimer.setPinIndex(0);
            mRestartTimer.setRepeat(repeat);
            mRestartTimer.setStopHour(stopHour);
            mRestartTimer.setStopMinute(stopMinute);
            mRestartTimer.setbActivated(0);
            mRestartTimer.setStartHour(startHour);
            mRestartTimer.setStartMinute(startMinute);
        }
        mPowerTimer = device.getmPowerTimer();
        if (mPowerTimer == null) {
            int startHour = 22;
            int startMinute = 0;
            int stopHour = 6;
            int stopMinute = 0;

            mPowerTimer = new Timer();
            mPowerTimer.setIndex(1);
            mPowerTimer.setPinIndex(0);
            int repeat = DateTimeUtil.getFlagByte(new boolean[] {false, false, false, false, false,
                    false, false});
            mPowerTimer.setRepeat(repeat);
            mPowerTimer.setStopHour(stopHour);
            mPowerTimer.setStopMinute(stopMinute);
            mPowerTimer.setbActivated(0);
            mPowerTimer.setStartHour(startHour);
            mPowerTimer.setStartMinute(startMinute);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        UIListenerMananger.getInstance().registerAlarmListener(this);
        UIListenerMananger.getInstance().registerAntiTheftListener(this);
        UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);
        UIListenerMananger.getInstance().registerResetFactoryListener(this);
        UIListenerMananger.getInstance().registerGetFirmwareVersionListener(this);
        UIListenerMananger.getInstance().registerFirmwareUpgradeListener(this);
        // device is replaced by the DeviceCache copy before querying, so the MAC checks and
        // requests that follow use that object.
        device = DeviceCache.getInstance().getLatest(device);
        NetLibApi.getInstance().queryAlarm(device, 0);
        // Also ends the spinner after one second, as onRefresh does.
        mHandler.sendEmptyMessageDelayed(QUERY_ALARM_COMPLETED, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterAlarmListener(this);
        UIListenerMananger.getInstance().unRegisterAntiTheftListener(this);
        UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(this);
        UIListenerMananger.getInstance().unRegisterFirmwareUpgradeListener(this);
        UIListenerMananger.getInstance().unRegisterGetFirmwareVersionListener(this);
        UIListenerMananger.getInstance().unRegisterResetFactoryListener(this);
    }

    @Override
    protected void onDestroy() {
        // Polling for the router's return after a restart ends with the screen.
        mHandler.removeMessages(QUERY_DEVICE_INFO);
        super.onDestroy();
    }

    /** 显示更新确认对话框 **/
    private void showConfirmUpgradeDialog(final String upgradeUrl) {
        if (!confirmUpgradeDialogShow) {
            confirmUpgradeDialogShow = true;
            showSelectDialog(R.string.tip_update, R.string.tip_update_now, R.string.label_next_conclude,
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            currentProgress = 0;
                            confirmUpgradeDialogShow = false;
                            NetLibApi.getInstance().firmwareUpgrade(device.getMacAddr(), upgradeUrl);
                            showUpgradeDialog();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmUpgradeDialogShow = false;
                        }
                    });
        }
    }

    /** 升级进度对话框 **/
    private void showUpgradeDialog() {
        // An open dialog is reused; cancelling drops the reference, so the next call builds a
        // fresh one at progress 0.
        if (!isFinishing()) {
            if (upgradeDialog == null) {
                upgradeDialog = new MAlertDialog(RouterDetailActivity.this, true);
                upgradeDialog.setOnCancleListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        upgradeDialog = null;
                    }
                });
                upgradeDialog.setTitle(R.string.tip_firmware_update);
                upgradeDialog.setProgress(0);
            }
            upgradeDialog.show();
        }
    }

    private void getFirmwareVersion() {
        if (!isFinishing()) {
            // Device info is requested along with the version because onGetFirmwareVersion
            // compares against device.getCurrentVersion(); the 10 second message shows the check
            // timeout text.
            NetLibApi.getInstance().getDeviceInfo(device);
            NetLibApi.getInstance().GetFirmwareVersion(device.getMacAddr());
            showProgressDialog(R.string.tip_firmware_checking);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_check_firmware_timeout, 0),
                    10000);
        }
    }

    private void resetFactorySetting() {
        // Runs only after confirmation; the result comes back through onResetFactorySetting and
        // the RESET_FACTORY message.
        showSelectDialog(R.string.tip_restore_device, new OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(R.string.tip_refresh);
                NetLibApi.getInstance().resetFactorySetting(device);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_request_timeout, 0),
                        10000);
            }
        }, null);
    }

    /***
     * 删除设备
     */
    private void deleteDevice() {
        // Unlocks the device, marks it deleted in the database and drops it from the cache;
        // reached only after a reset reports 0.
        if (device != null) {
            NetLibApi.getInstance().unLockDevice(device);
            deviceDao.markDeviceDelete(device);
            DeviceCache.getInstance().removeDevice(device);
        }
    }

    public void refreshRestartUI() {
        // Posts its work to the UI thread, so it can be called from any thread. The popup gets the
        // timer too, so it opens on the current value.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tvAlarm.setText(getTime(mRestartTimer.getStartHour(), mRestartTimer.getStartMinute()));
                timeRestart.setTime(mRestartTimer);
                if (mRestartTimer.getbActivated() == 1) {
                    ivSwitchRestart.setImageResource(R.drawable.btn_on);
                } else {
                    ivSwitchRestart.setImageResource(R.drawable.btn_off);
                }
            }

        });
    }

    public void refreshPowerUI() {
        // Touches views directly, so it must run on the UI thread. With 22:00 to 06:00 the label
        // reads "22:00 - 06:00".
        tvPowerTime.setText(getTime(mPowerTimer.getStartHour(), mPowerTimer.getStartMinute()) + " - "
                + getTime(mPowerTimer.getStopHour(), mPowerTimer.getStopMinute()));
        timePowerOff.setTime(mPowerTimer);
        if (mPowerTimer.getbActivated() == 1) {
            ivSwitchPowerOff.setImageResource(R.drawable.btn_on);
        } else {
            ivSwitchPowerOff.setImageResource(R.drawable.btn_off);
        }
        String powerWeek = getWeekString(mPowerTimer.getRepeat());
        // An empty week string hides the label, as for the default power-off timer with no days
        // set.
        if (powerWeek.equals("")) {
            tvPowerWeek.setVisibility(View.GONE);
        } else {
            tvPowerWeek.setVisibility(View.VISIBLE);
            tvPowerWeek.setText(powerWeek);
        }
    }

    private void dismissUpgradeDialog() {
        // The reference is cleared only when the dialog was showing.
        if (upgradeDialog != null) {
            if (upgradeDialog.isShowing()) {
                upgradeDialog.dismiss();
                upgradeDialog = null;
            }
        }

    }

    /**
     * Built without a Looper, so it runs on the thread that creates the activity; every timeout,
     * delayed step and poll goes through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case QUERY_ALARM_COMPLETED:// 查询铃声警报控制(重启器时间控制)完毕
                rlProgress.setVisibility(RelativeLayout.GONE);
                mPtrFrame.setEnabled(true);
                mPtrFrame.onRefreshComplete();
                break;
            case CANCLE_RESTART_PROGRESS:// 取消重启等待
                dismissProgressDialog();
                break;
            case RESET_FACTORY:// 重设出厂
                // For a nonzero result nothing happens here, so the progress dialog stays until
                // the pending 10 second timeout shows the timeout text.
                mHandler.removeMessages(RESET_FACTORY);
                int result = (Integer) msg.obj;
                if (result == 0) {
                    mHandler.removeMessages(HINT_MESSAGE);
                    deleteDevice();
                    dismissProgressDialog();
                    finish();
                }
                break;
            case FIRMWARE_UPGRADE_SUCCESS:
                // Device info is requested both before and after the success notice is shown.
                NetLibApi.getInstance().getDeviceInfo(device);
                dismissUpgradeDialog();
                showConfirmDialog(R.string.tip_update_firmware_success, null);
                NetLibApi.getInstance().getDeviceInfo(device);
                break;
            case HINT_MESSAGE:// 提示  服务器无响应等
                int resId = msg.arg1;
                // Closes whichever progress or upgrade dialog is open before showing the text from
                // arg1.
                dismissProgressDialog();
                dismissUpgradeDialog();
                showConfirmDialog(resId, null);
                break;
            case QUERY_DEVICE_INFO:
                // Polls every 10 seconds; it stops when notifyDeviceData sees device info, when
                // the wait dialog is cancelled, or in onDestroy.
                mHandler.removeMessages(QUERY_DEVICE_INFO);
                NetLibApi.getInstance().getDeviceInfo(device);
                mHandler.sendEmptyMessageDelayed(QUERY_DEVICE_INFO, 10000);
                break;
            }
        }
    };

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The menu closes before the chosen action runs.
            menuWindow.dismiss();
            switch (v.getId()) {
            case R.id.btn_edit:
                PageManager.startEditSocketAct(RouterDetailActivity.this, device, 0);
                break;
            case R.id.btn_firmware_upgrade:
                getFirmwareVersion();
                break;
            case R.id.btn_reset_factory:
                resetFactorySetting();
                break;
            }
        }
    };

    /**
     * Everyday gives a single label. Otherwise bit i of the low byte picks strings[i]; bit 6 is
     * put in front and the others are appended in bit order, so bits 0, 2 and 6 give strings[6],
     * then strings[0], then strings[2]. No bits gives "", which hides the label.
     */
    public String getWeekString(int repeat) {
        int everyday = DateTimeUtil.getFlagByte(new boolean[] {true, true, true, true, true, true,
                true});
        String showStr = "";
        if (repeat == everyday) {
            showStr = getResources().getString(R.string.label_everyday);
        } else {
            String[] strings = getResources().getStringArray(R.array.day_of_week);
            for (int i = 0; i < 7; i++) {
                boolean has = ByteUtil.getBit((byte) repeat, i);
                if (has) {
                    if (i == 6)
                        showStr = strings[i] + " " + showStr;
                    else
                        showStr += " " + strings[i];
                }
            }
        }
        return showStr;
    }

    /**
     * Pads hour and minute to two digits, and hour 24 prints as "00": getTime(3, 5) gives "03:05"
     * and getTime(24, 0) gives "00:00".
     */
    public String getTime(int hour, int minute) {
        String sb = "";
        if (hour < 10)
            sb = sb + "0" + hour;
        else
            sb = sb + hour;
        if (hour == 24)
            sb = "00";
        sb += ":";
        if (minute < 10)
            sb = sb + "0" + minute;
        else
            sb += minute;
        return sb;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.mDeviceImage:
            // An immediate restart needs the device to be online over TCP or UDP; any earlier
            // polling is stopped before the prompt.
            if (device.isTcpOnline() || device.isUdpOnline()) {
                mHandler.removeMessages(QUERY_DEVICE_INFO);
                showSelectDialog(R.string.tip_restarter_confirm_message, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetLibApi.getInstance().restartRouter(device, 0);
                        showProgressDialog(R.string.tip_restarter_wait_message, new OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mHandler.removeMessages(QUERY_DEVICE_INFO);
                            }
                        });
                        // Polling starts 20 seconds after the restart request. The first
                        // device-info reply closes the wait dialog through notifyDeviceData, and
                        // after 5 * 60 * 1000 = 300000 ms it closes anyway.
                        mHandler.sendEmptyMessageDelayed(QUERY_DEVICE_INFO, 20000);
                        mHandler.sendEmptyMessageDelayed(CANCLE_RESTART_PROGRESS, 5 * 60 * 1000);
                    }
                }, null);
            } else {
                showShortToast(R.string.tip_device_offline);
            }
            break;
        case R.id.linear_restart:
            // The popup opens at the bottom of the root with the cover faded in; onDismiss fades
            // it out.
            timeRestart.showAtLocation(linearRoot, Gravity.BOTTOM, 0, 0);
            rlCanvers.setVisibility(View.VISIBLE);
            rlCanvers.startAnimation(showAnim);
            timeRestart.setTime(mRestartTimer);
            break;
        case R.id.iv_switch_restart:
            // Same overlap rule as the restart popup, applied to the switch.
            if (mRestartTimer != null)
                if (mPowerTimer.getbActivated() == 1 && mRestartTimer.getbActivated() == 0) {
                    showSelectDialog(R.string.tip_router_time_overlap, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            setRestartSwitch();
                        }
                    }, null);
                } else
                    setRestartSwitch();
            break;
        case R.id.linear_poweroff:
            timePowerOff.showAtLocation(linearRoot, Gravity.BOTTOM, 0, 0);
            rlCanvers.setVisibility(View.VISIBLE);
            rlCanvers.startAnimation(showAnim);
            timePowerOff.setTime(mPowerTimer);
            break;
        case R.id.iv_switch_poweroff:
            if (mPowerTimer != null)
                if (mRestartTimer.getbActivated() == 1 && mPowerTimer.getbActivated() == 0) {
                    showSelectDialog(R.string.tip_router_time_overlap, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            setPowerSwitch();
                        }
                    }, null);
                } else
                    setPowerSwitch();
            break;
        }
    }

    /**
     * Flips the flag, updates the UI and sends it. Unlike setAlarmTimer there is no progress
     * dialog or timeout; the reply still reaches setAlarm.
     */
    public void setRestartSwitch() {
        if (mRestartTimer.getbActivated() == 1) {
            mRestartTimer.setbActivated(0);
        } else {
            mRestartTimer.setbActivated(1);
        }
        refreshRestartUI();
        NetLibApi.getInstance().setAlarm(device, 0, mRestartTimer, false);
    }

    public void setPowerSwitch() {
        if (mPowerTimer.getbActivated() == 1) {
            mPowerTimer.setbActivated(0);
        } else {
            mPowerTimer.setbActivated(1);
        }
        refreshPowerUI();
        NetLibApi.getInstance().setAntiTheft(device, 0, mPowerTimer, false);
    }

    /**
     * Shared by both timer popups.
     */
    @Override
    public void onDismiss() {
        rlCanvers.startAnimation(hideAnim);
    }

    @Override
    public void notifyDeviceData(int apiID) {
        // 11: device info received
        if (apiID == ApiCmdID.API_ID_GET_DEVICE_INFO) {
            // Any device-info notification ends the restart wait and its polling; it is not
            // checked against this device's MAC.
            mHandler.sendEmptyMessage(CANCLE_RESTART_PROGRESS);
            mHandler.removeMessages(QUERY_DEVICE_INFO);
        }
    }

    @Override
    public void setAlarm(final String mac, final int result) {
        // Replies for other devices are ignored; a matching one closes the progress dialog and
        // cancels the pending timeout.
        if (device.getMacAddr().equals(mac)) {
            dismissProgressDialog();
            mHandler.removeMessages(HINT_MESSAGE);
            // The confirmed timer is written into the device, and only for a reply matching this
            // device's MAC. A refused one is not kept: the device's timers are read again.
            if (result == 0) {
                device.setmRestartTimer(mRestartTimer);
            } else {
                NetLibApi.getInstance().queryAlarm(device, 0);
                showShortToast(R.string.tip_save_failed);
            }
        }

    }

    @Override
    public void setAntiTheft(final String mac, final int result) {
        // A failure runs queryAlarm, whose callback then queries anti-theft, so both timers are
        // reloaded from the device.
        if (device.getMacAddr().equals(mac)) {
            dismissProgressDialog();
            mHandler.removeMessages(HINT_MESSAGE);
            if (result == 0) {
                device.setmPowerTimer(mPowerTimer);
            } else {
                NetLibApi.getInstance().queryAlarm(device, 0);
                showShortToast(R.string.tip_save_failed);
            }
        }
    }

    @Override
    public void queryAlarm() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                device = DeviceCache.getInstance().getLatest(device);
                List<Timer> timerList = device.getAlarmList();
                // Only the first alarm entry is used; an empty list keeps the current timer. The
                // anti-theft query is sent after the restart timer is shown, which keeps the two
                // loads in order.
                if (timerList.size() != 0) {
                    mRestartTimer = timerList.get(0);
                    device.setmRestartTimer(mRestartTimer);
                }
                refreshRestartUI();
                NetLibApi.getInstance().queryAntiTheft(device, 0);
            }
        });
    }

    @Override
    public void queryAntiTheft() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                device = DeviceCache.getInstance().getLatest(device);
                List<Timer> timerList = device.getAntiTheftList();
                // Last link of the query chain: after the power-off timer is taken, the spinner is
                // hidden and pull-to-refresh is turned back on.
                if (timerList.size() != 0) {
                    mPowerTimer = timerList.get(0);
                    device.setmPowerTimer(mPowerTimer);
                }
                refreshPowerUI();
                rlProgress.setVisibility(RelativeLayout.GONE);
                mPtrFrame.setEnabled(true);
                mPtrFrame.onRefreshComplete();
            }
        });
    }

    @Override
    public void onGetFirmwareVersion(final String mac, final String latestFirmwareVersion, final String firmwareUrl) {
        if (!device.getMacAddr().equals(mac)) {
            return;
        }
        // Without a known current version nothing can be compared, so device info is requested
        // again and the timeout text shows at once.
        if (StringUtil.isEmpty(device.getCurrentVersion())) {
            mHandler.removeMessages(HINT_MESSAGE);
            NetLibApi.getInstance().getDeviceInfo(device);
            mHandler.sendMessage(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_check_firmware_timeout, 0));
        } else {
            mHandler.removeMessages(HINT_MESSAGE);
            dismissProgressDialog();
            // Versions are compared part by part, so "1.10" ranks above "1.9".
            String currentVersion = device.getCurrentVersion();
            if (StringUtil.compareVersion(currentVersion, latestFirmwareVersion) < 0) {
                showConfirmUpgradeDialog(firmwareUrl);
            } else {
                if (!isFinishing()) {
                    // Shown when the device is already at or above the latest version.
                    showConfirmDialog(getString(R.string.tip_firmware_version) + ",Version:" + currentVersion, null);
                }
            }
        }
    }

    @Override
    public void onResetFactorySetting(String mac, int result) {
        if (device.getMacAddr().equals(mac)) {
            // The result is passed through mHandler, so RESET_FACTORY handles it on the handler's
            // thread with obj as an Integer.
            mHandler.sendMessage(mHandler.obtainMessage(RESET_FACTORY, result));
        }
    }

    @Override
    public void firmwareUpgrading(String mac) {

    }

    @Override
    public void firmwareUpgradeSuccess(String mac, int progress) {
        // Progress counts only for this device, while the dialog is open, and never going
        // backwards. At 100 the title changes and the success notice follows 3 seconds later;
        // hasMessages keeps a repeated 100 from scheduling it twice.
        if (device.getMacAddr().equals(mac) && upgradeDialog != null && upgradeDialog.isShowing()
                && progress >= currentProgress) {
            currentProgress = progress;
            upgradeDialog.setProgress(progress);
            if (progress == 100 && !mHandler.hasMessages(FIRMWARE_UPGRADE_SUCCESS)) {
                NetLibApi.getInstance().getDeviceInfo(device);
                upgradeDialog.setTitle(R.string.tip_update_firmware_restart);
                mHandler.sendEmptyMessageDelayed(FIRMWARE_UPGRADE_SUCCESS, 3000);
            }
        }
    }

    @Override
    public void firmwareUpgradeFailed(String mac) {
        // A failure closes the progress dialog and shows the failure text through HINT_MESSAGE.
        if (device.getMacAddr().equals(mac)) {
            dismissUpgradeDialog();
            mHandler.sendMessage(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_update_firmware_failed, 0));
        }
    }
}

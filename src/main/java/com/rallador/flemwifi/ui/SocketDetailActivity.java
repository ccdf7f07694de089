/*
 * Shows one outlet of a device, chosen by pinIndex, with its icon, an on/off toggle and a
 * three-page pager of alarm, countdown and anti-theft fragments. An overflow menu leads to
 * editing, push records, a firmware check and upgrade, and a factory reset. The activity registers
 * with UIListenerMananger for reset, firmware-version, upgrade and data-change callbacks and
 * removes itself in onDestroy. Those callbacks mostly post codes to mHandler, which does the
 * dialog and icon work on the main thread. Each request goes out through NetLibApi, and each reply
 * comes back through a callback filtered by the device's MAC address.
 */
package com.rallador.flemwifi.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rallador.flemwifi.DeviceCache;
import com.rallador.flemwifi.PageManager;
import com.rallador.flemwifi.R;
import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.db.DeviceDao;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.fragment.CountDownFragment;
import com.rallador.flemwifi.fragment.TimerFragment;
import com.rallador.flemwifi.sdk.widget.CircleImageView;
import com.rallador.flemwifi.sdk.widget.MAlertDialog;
import com.rallador.flemwifi.sdk.widget.RightPopWindow;
import com.rallador.flemwifi.ui.listener.DeviceDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.DeviceFirmwareUpgradeUIListener;
import com.rallador.flemwifi.ui.listener.DeviceGetFirmwareVersionUIListener;
import com.rallador.flemwifi.ui.listener.DeviceResetFactorySettingListener;
import com.rallador.flemwifi.ui.listener.UIListenerMananger;
import com.rallador.flemwifi.utils.BitmapUtil;
import com.rallador.flemwifi.utils.StringUtil;
import com.rallador.rec.netlib.constants.NetworkLibConstants.ApiCmdID;
import com.rallador.rec.netlib.constants.NetworkLibConstants.BrightLevel;

public class SocketDetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        DeviceResetFactorySettingListener, DeviceDataChangeUIListener, DeviceGetFirmwareVersionUIListener, DeviceFirmwareUpgradeUIListener {

    private ImageView btn_energy;
    private CircleImageView deviceImage;
    /**
     * Index into the per-pin arrays getOpenState and getIsWaitForSwitch. A value of 1 also selects
     * the second name and image in updateDeviceIcon.
     */
    public int pinIndex;
    /**
     * The tab constants serve as both ViewPager positions and currentIndex values, so getItem,
     * onPageSelected, onLeftClick and onKeyDown all switch on them.
     */
    public static final int TAB_ALARM = 0;
    public static final int TAB_COUNT_DOWN = 1;
    public static final int TAB_ANTI_THEFT = 2;

    private ViewPagerAdapter mViewPagerAdapter;
    private ViewPager mViewPager;
    private RadioGroup radioGroup;
    private RadioButton radioAlarm;
    private RadioButton raidoCountDown;
    private RadioButton raidoAntiTheft;
    private View tabUnderLine;
    /**
     * Width of one tab in pixels. The underline's x is this width times the page position.
     */
    private int mTabUnderLineWidth;
    private TimerFragment mAlarmFragment;
    private CountDownFragment mCountDownFragment;
    private TimerFragment mAntiTheftFragment;
    private RightPopWindow menuWindow;

    /**
     * Message codes that mHandler dispatches on. Only their distinct values matter.
     */
    private final int CANCLE_BUTTON_WAIT_ANIMATION = 1;
    private final int RESET_FACTORY = 2;
    private final int UPDATE_DEVICE_INFO = 3;
    private final int FIRMWARE_UPGRADE_SUCCESS = 4;
    private final int HINT_MESSAGE = 5;

    private DeviceDao deviceDao;
    private Device device;

    private MAlertDialog upgradeDialog;

    /**
     * Page count for the adapter and divisor for the underline width. initView sets it to 3 again.
     */
    private int tabCount = 3;

    /**
     * Stops repeated taps on the device image from sending another toggle while the spin runs.
     * startRoteAnimation sets it, and updateDeviceIcon clears it once the pin is no longer
     * waiting.
     */
    private boolean isPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMContentView(R.layout.layout_socket_detail);
        deviceDao = new DeviceDao();

        // handleParam has to run before initView, because initView reads device and pinIndex for
        // the fragment arguments and dereferences device, so the intent must carry "obj".
        handleParam();
        initView();

        // Registered after the views exist, because the callbacks end up touching deviceImage and
        // dialogs.
        UIListenerMananger.getInstance().registerResetFactoryListener(this);
        UIListenerMananger.getInstance().registerGetFirmwareVersionListener(this);
        UIListenerMananger.getInstance().registerFirmwareUpgradeListener(this);
        UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);
    }

    /**
     * Index of the visible tab. It starts from the intent's "flag" extra and onPageSelected keeps
     * it current.
     */
    private int currentIndex = 0;
    /**
     * Guards against stacking several upgrade prompts when more than one version reply arrives.
     * Both prompt buttons reset it.
     */
    private boolean confirmUpgradeDialogShow = false;
    /**
     * Highest upgrade progress seen so far. Lower reports are ignored so the bar never moves
     * backwards.
     */
    private int currentProgress = 0;

    private void handleParam() {
        // Each missing extra falls back to 0, which means the first pin and the alarm tab.
        pinIndex = getIntent().getIntExtra("index", 0);
        device = getIntent().getParcelableExtra("obj");
        currentIndex = getIntent().getIntExtra("flag", 0);
    }

    @Override
    public void initView() {
        setRightBtnVisible(View.VISIBLE);
        deviceImage = (CircleImageView) findViewById(R.id.device_image);
        deviceImage.setOnClickListener(this);

        btn_energy = (ImageView) findViewById(R.id.btn_energy);
        btn_energy.setOnClickListener(this);

        // Only devices whose type is exactly "DE" get the energy button.
        if ("DE".equals(device.getDeviceType())) {
            btn_energy.setVisibility(View.VISIBLE);
        } else {
            btn_energy.setVisibility(View.GONE);
        }

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioAlarm = (RadioButton) findViewById(R.id.radio_alarm);
        raidoCountDown = (RadioButton) findViewById(R.id.radio_count_down);
        raidoAntiTheft = (RadioButton) findViewById(R.id.radio_anti_thief);

        raidoAntiTheft.setVisibility(View.VISIBLE);
        tabCount = 3;

        radioAlarm.setOnClickListener(this);
        raidoCountDown.setOnClickListener(this);
        raidoAntiTheft.setOnClickListener(this);

        tabUnderLine = findViewById(R.id.tab_under_line);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // The chained assignment sets the view's layout width and the field together. Integer
        // division applies, so a 1080 px screen with 3 tabs gives 360 px.
        mTabUnderLineWidth = tabUnderLine.getLayoutParams().width = screenWidth / tabCount;

        // All three fragments receive the same device and pin. The two TimerFragment instances
        // differ only by their "flag".
        mCountDownFragment = new CountDownFragment();
        Bundle counddownBundle = new Bundle();
        counddownBundle.putParcelable("obj", device);
        counddownBundle.putInt("index", pinIndex);
        mCountDownFragment.setArguments(counddownBundle);

        mAlarmFragment = new TimerFragment();
        Bundle timerBundle = new Bundle();
        timerBundle.putParcelable("obj", device);
        timerBundle.putInt("index", pinIndex);
        timerBundle.putInt("flag", TimerFragment.PAGE_ALARM);
        mAlarmFragment.setArguments(timerBundle);

        mAntiTheftFragment = new TimerFragment();
        Bundle antiTheftBundle = new Bundle();
        antiTheftBundle.putParcelable("obj", device);
        antiTheftBundle.putInt("index", pinIndex);
        antiTheftBundle.putInt("flag", TimerFragment.PAGE_ANTITHEFT);
        mAntiTheftFragment.setArguments(antiTheftBundle);

        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(this);

        // The alarm tab starts highlighted, and setCurrentItem then moves to the tab asked for by
        // the intent.
        radioAlarm.setTextColor(getResources().getColor(R.color.color_dark_gray));
        raidoCountDown.setTextColor(getResources().getColor(R.color.color_gray));
        raidoAntiTheft.setTextColor(getResources().getColor(R.color.color_gray));
        radioGroup.check(R.id.radio_alarm);

        mViewPager.setCurrentItem(currentIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device is re-read from the cache so edits made in other screens show up.
        // getDeviceInfo's reply arrives later through notifyDeviceData.
        device = DeviceCache.getInstance().getLatest(device);
        updateDeviceIcon();
        NetLibApi.getInstance().getDeviceInfo(device);
        refreshCurrentFragment();
    }

    @Override
    protected void onDestroy() {
        UIListenerMananger.getInstance().unRegisterGetFirmwareVersionListener(this);
        UIListenerMananger.getInstance().unRegisterFirmwareUpgradeListener(this);
        UIListenerMananger.getInstance().unRegisterResetFactoryListener(this);
        UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(this);
        super.onDestroy();
    }

    /**
     * Reloads only the visible tab's fragment. An index outside the three tabs does nothing.
     */
    public void refreshCurrentFragment(){
        switch(currentIndex){
            case TAB_ALARM:
                mAlarmFragment.lazyLoadData();
                break;
            case TAB_COUNT_DOWN:
                mCountDownFragment.lazyLoadData();
                break;
            case TAB_ANTI_THEFT:
                mAntiTheftFragment.lazyLoadData();
                break;
        }
    }

    @Override
    public void onLeftClick() {
        // A fragment's onBackEvent returns true when it handled the back itself. Only otherwise
        // does the activity finish.
        switch (currentIndex) {
            case TAB_ALARM:
                if(!mAlarmFragment.onBackEvent()){
                    finish();
                }
                break;
            case TAB_COUNT_DOWN:
                if(!mCountDownFragment.onBackEvent()){
                    finish();
                }
                break;
            case TAB_ANTI_THEFT:
                if(!mAntiTheftFragment.onBackEvent()){
                    finish();
                }
                break;
        }
    }


    @Override
    public void onRightClick() {
        // The popup is built once and reused, and a second tap on the right button closes it.
        if (menuWindow == null) menuWindow = new RightPopWindow(this, itemsOnClick,false);
        if (menuWindow.isShowing()) menuWindow.dismiss();
        else
            menuWindow.showAsDropDown(findViewById(R.id.btn_right), 0, 0);

    }

    private final View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes the menu first, whichever item was chosen.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_edit:
                    PageManager.startEditSocketAct(SocketDetailActivity.this, device, pinIndex);
                    break;
                case R.id.btn_pushlist:
                    PageManager.startPushRecordAct(SocketDetailActivity.this, device.getMacAddr(), pinIndex);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_energy:
                PageManager.startEnergyMainAct(this, device);
                break;
            case R.id.device_image:
                // Toggle flow: spin the icon, send the command, and 3000 ms later clear this pin's
                // wait flag and redraw. isPlaying ignores further taps in between.
                if (!isPlaying) {
                    startRoteAnimation(deviceImage);
                    switchControl(device);
                    mHandler.sendEmptyMessageDelayed(CANCLE_BUTTON_WAIT_ANIMATION, 3000);

                }
                break;
            case R.id.radio_alarm:
                mViewPager.setCurrentItem(TAB_ALARM);
                break;
            case R.id.radio_count_down:
                mViewPager.setCurrentItem(TAB_COUNT_DOWN);
                break;
            case R.id.radio_anti_thief:
                mViewPager.setCurrentItem(TAB_ANTI_THEFT);
                break;
        }
    }

    public void switchControl(Device device) {
        // Requests the opposite of the cached state, so an open pin gets CLOSE and a closed one
        // gets OPEN.
        int requestState = device.getOpenState()[pinIndex] ? BrightLevel.CLOSE : BrightLevel.OPEN;
        NetLibApi.getInstance().controlDevice(device, pinIndex, requestState);
    }



    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CANCLE_BUTTON_WAIT_ANIMATION: {
                    // Clears only this pin's wait flag, then redraws so the spin stops and the
                    // icon becomes clickable again.
                    if (device != null) {
                        boolean[] waitArray = device.getIsWaitForSwitch();
                        waitArray[pinIndex] = false;
                        device.setIsWaitForSwitch(waitArray);
                        updateDeviceIcon();
                    }
                }
                break;
                case RESET_FACTORY:
                    // Drops any duplicate reset result still queued, so a second result cannot
                    // delete or finish twice.
                    mHandler.removeMessages(RESET_FACTORY);
                    // msg.obj is the boxed result posted by onResetFactorySetting, and 0 means
                    // success. Any other code closes the wait and says the reset failed.
                    int errorCode = (Integer) msg.obj;
                    if (errorCode == 0) {
                        // On success the device is removed locally before the screen closes,
                        // because it no longer exists on this account's list.
                        deleteDevice();
                        dismissProgressDialog();
                        finish();
                    } else {
                        dismissProgressDialog();
                        showConfirmDialog(R.string.tip_reset_factory_failed, null);
                    }
                    break;
                case UPDATE_DEVICE_INFO:
                    updateDeviceIcon();
                    break;
                case FIRMWARE_UPGRADE_SUCCESS:
                    // Reached 3000 ms after progress hits 100. It closes the progress dialog,
                    // reports success and asks for fresh device info, which includes the new
                    // version.
                    NetLibApi.getInstance().getDeviceInfo(device);
                    dismissUpgradeDialog();

                    showConfirmDialog(R.string.tip_update_firmware_success, null);
                    NetLibApi.getInstance().getDeviceInfo(device);
                    break;

                case HINT_MESSAGE: {
                    // arg1 carries a string resource id. Both dialogs are closed so the hint is
                    // the only one left on screen.
                    int textID = msg.arg1;
                    dismissProgressDialog();
                    dismissUpgradeDialog();
                    showConfirmDialog(textID, null);
                }
                break;
            }

        }
    };

    private void resetFactorySetting() {
        // Nothing is sent until the user confirms. The result comes back through
        // onResetFactorySetting, which hides the progress dialog.
        showSelectDialog(R.string.tip_restore_device, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgressDialog(R.string.tip_refresh);
                NetLibApi.getInstance().resetFactorySetting(device);
            }
        }, null);
    }


    private void startRoteAnimation(View view) {
        // isPlaying is set before the animation starts so a tap arriving now is already blocked.
        // The linear interpolator keeps the spin at constant speed.
        isPlaying = true;
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        view.startAnimation(operatingAnim);
    }

    @Override
    public void onResetFactorySetting(String mac, int result) {
        // Replies for other devices are ignored. The int result is boxed into msg.obj for the
        // RESET_FACTORY handler.
        if (device.getMacAddr().equals(mac)) {
            mHandler.sendMessage(mHandler.obtainMessage(RESET_FACTORY, Integer.valueOf(result)));
        }
    }

    @Override
    public void notifyDeviceData(int apiID) {
        // only these API responses change what the device icon shows
        if (apiID == ApiCmdID.API_ID_GET_DEVICE_INFO || apiID == ApiCmdID.API_ID_GET_DEVICE_STATUS
                || apiID == ApiCmdID.API_ID_REPORT_STATUS_CHANGE) {
            mHandler.sendEmptyMessage(UPDATE_DEVICE_INFO);
        }
    }

    private void updateDeviceIcon() {
        if (device != null) {
            // Always re-reads the cached copy by MAC so the icon reflects the latest state.
            device = DeviceCache.getInstance().getLatest(device);
            Bitmap bitmap;
            String icon;
            String name;
            // Pin 1 uses the second name and image, and any other pin uses the first.
            if(pinIndex == 1){
                bitmap = BitmapUtil.getBitmapIcon(this, device.getImageName2(), 0);
                icon = device.getImageName2();
                name = device.getDeviceName2();
            } else {
                bitmap = BitmapUtil.getBitmapIcon(this, device.getImageName(), 0);
                icon = device.getImageName();
                name = device.getDeviceName();
            }
            setTitleText(name);
            // The icon stays in colour only when the device is reachable over UDP or TCP and this
            // pin is open. Otherwise it is drawn in grey.
            boolean isDeviceAccess = device.isUdpOnline() || device.isTcpOnline();
            if(isDeviceAccess && device.getOpenState()[pinIndex]) {
                deviceImage.setImageBitmap(bitmap);
            } else {
                Bitmap grayBitmap = BitmapUtil.convertGrayImage(bitmap, icon);
                deviceImage.setImageBitmap(grayBitmap);
            }
            // While the pin waits for a switch, the icon spins and ignores taps. Otherwise the
            // spin stops and taps work again.
            if(device.getIsWaitForSwitch()[pinIndex]){
                deviceImage.setClickable(false);
                startRoteAnimation(deviceImage);
            } else {
                deviceImage.setClickable(true);
                isPlaying = false;
                deviceImage.clearAnimation();
            }
        }
    }

    /**
     * Unlocks the device over the network, marks it deleted in the database and drops it from the
     * cache, in that order.
     */
    private void deleteDevice() {
        if (device != null) {
            NetLibApi.getInstance().unLockDevice(device);
            deviceDao.markDeviceDelete(device);
            DeviceCache.getInstance().removeDevice(device);
        }
    }

    private void showConfirmUpgradeDialog(final String upgradeUrl) {
        if (!confirmUpgradeDialogShow) {
            confirmUpgradeDialogShow = true;
            showSelectDialog(R.string.tip_update, R.string.tip_update_now, R.string.label_next_conclude, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Progress starts again from 0 so the new upgrade's early reports pass the
                    // check in firmwareUpgradeSuccess. The progress dialog opens right after the
                    // upgrade is sent.
                    currentProgress = 0;
                    confirmUpgradeDialogShow = false;
                    NetLibApi.getInstance().firmwareUpgrade(device.getMacAddr(), upgradeUrl);
                    showUpgradeDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmUpgradeDialogShow = false;
                }
            });
        }
    }


    private void showUpgradeDialog() {
        if (!isFinishing()) {
            // An existing dialog is reused. Cancelling it clears the reference so the next call
            // builds a new one at 0 %.
            if (upgradeDialog == null) {
                upgradeDialog = new MAlertDialog(this, true);
                upgradeDialog.setOnCancleListener(new DialogInterface.OnCancelListener() {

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


    private void dismissUpgradeDialog() {
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
            // The reference is cleared so a later upgrade starts with a fresh dialog.
            upgradeDialog = null;
        }
    }

    @Override
    public void onGetFirmwareVersion(String mac, String latestFirmwareVersion, String firmwareUrl) {
        // A version reply for another device leaves this screen unchanged.
        if (!device.getMacAddr().equals(mac)) {
            return;
        }
        // With no current version known there is nothing to compare, so the pending 10 s timeout
        // is replaced by an immediate timeout hint and device info is requested again.
        if (StringUtil.isEmpty(device.getCurrentVersion())) {
            mHandler.removeMessages(HINT_MESSAGE);
            NetLibApi.getInstance().getDeviceInfo(device);
            mHandler.sendMessage(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_check_firmware_timeout, 0));
        } else {
            // A usable reply cancels the 10 s timeout posted by getFirmwareVersion and closes the
            // checking dialog.
            mHandler.removeMessages(HINT_MESSAGE);
            dismissProgressDialog();
            // Versions are compared part by part. For example, current "1.9" and latest "1.10"
            // offers the upgrade, while an equal or higher current version shows the version info
            // instead.
            String currentVersion = device.getCurrentVersion();
            if (StringUtil.compareVersion(currentVersion, latestFirmwareVersion) < 0) {

                showConfirmUpgradeDialog(firmwareUrl);
            } else if (!isFinishing()) {
                showConfirmDialog(getString(R.string.tip_firmware_version) + ",Version:" + currentVersion, null);
            }
        }
    }

    @Override
    public void firmwareUpgradeSuccess(String mac, int progress) {
        // Progress counts only for this device and while the progress dialog is open.
        if ((device.getMacAddr().equals(mac)) && (upgradeDialog != null) && upgradeDialog.isShowing()) {
            // Reports that go backwards are skipped. For example, reports of 40, 30 and 60 show
            // 40, stay at 40, then show 60.
            if (progress >= currentProgress) {
                currentProgress = progress;
                upgradeDialog.setProgress(progress);
                // The hasMessages check means repeated 100 % reports schedule only one success
                // message. The title changes to the restart notice during the 3000 ms wait.
                if (progress == 100 && !mHandler.hasMessages(FIRMWARE_UPGRADE_SUCCESS)) {
                    NetLibApi.getInstance().getDeviceInfo(device);

                    upgradeDialog.setTitle(R.string.tip_update_firmware_restart);
                    mHandler.sendEmptyMessageDelayed(FIRMWARE_UPGRADE_SUCCESS, 3000);
                }
            }
        }
    }

    @Override
    public void firmwareUpgrading(String mac) {

    }

    @Override
    public void firmwareUpgradeFailed(String mac) {
        // A failure closes the progress dialog at once and then queues the failure hint.
        if (device.getMacAddr().equals(mac)) {
            dismissUpgradeDialog();
            mHandler.sendMessage(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_update_firmware_failed, 0));
        }
    }

    /**
     * Asks for device info, which carries the current version, and for the latest firmware
     * version. If no usable reply cancels it, a timeout hint appears after 10000 ms.
     */
    private void getFirmwareVersion() {
        if (!isFinishing()) {
            showProgressDialog(R.string.tip_firmware_checking);
            NetLibApi.getInstance().getDeviceInfo(device);
            NetLibApi.getInstance().GetFirmwareVersion(device.getMacAddr());
            mHandler.sendMessageDelayed(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_check_firmware_timeout, 0), 10000);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The underline follows the drag. For example, position 0 with offset 0.5 and a 360 px tab
        // puts it at x = 180.
        tabUnderLine.setX(mTabUnderLineWidth * (position + positionOffset));
    }

    @Override
    public void onPageSelected(int position) {

        // The selected tab's text turns dark gray and the others gray, its radio is checked and
        // currentIndex is stored. Then the underline snaps to the whole position.
        switch (position) {
            case TAB_ALARM:
                radioAlarm.setTextColor(getResources().getColor(R.color.color_dark_gray));
                raidoCountDown.setTextColor(getResources().getColor(R.color.color_gray));
                raidoAntiTheft.setTextColor(getResources().getColor(R.color.color_gray));
                radioGroup.check(R.id.radio_alarm);
                currentIndex = TAB_ALARM;
                break;
            case TAB_COUNT_DOWN:
                radioAlarm.setTextColor(getResources().getColor(R.color.color_gray));
                raidoCountDown.setTextColor(getResources().getColor(R.color.color_dark_gray));
                raidoAntiTheft.setTextColor(getResources().getColor(R.color.color_gray));
                radioGroup.check(R.id.radio_count_down);
                currentIndex = TAB_COUNT_DOWN;
                break;
            case TAB_ANTI_THEFT:
                radioAlarm.setTextColor(getResources().getColor(R.color.color_gray));
                raidoCountDown.setTextColor(getResources().getColor(R.color.color_gray));
                raidoAntiTheft.setTextColor(getResources().getColor(R.color.color_dark_gray));
                radioGroup.check(R.id.radio_anti_thief);
                currentIndex = TAB_ANTI_THEFT;
                break;
        }
        tabUnderLine.setX(mTabUnderLineWidth * position);
    }

    /**
     * Returns the three fragments built in initView instead of creating new ones. A position
     * outside 0..2 throws.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case TAB_ALARM:
                    fragment = mAlarmFragment;
                    break;
                case TAB_COUNT_DOWN:
                    fragment = mCountDownFragment;
                    break;
                case TAB_ANTI_THEFT:
                    fragment = mAntiTheftFragment;
                    break;
                default:
                    throw new IllegalStateException("No fragment at position " + position);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is first offered to the visible page's fragment, read from the pager rather than
        // currentIndex. Only a back it does not handle reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (mViewPager.getCurrentItem()) {
                case TAB_ALARM:
                    if (mAlarmFragment != null && mAlarmFragment.onBackEvent()) {
                        return true;
                    }
                    break;

                case TAB_ANTI_THEFT:
                    if (mAntiTheftFragment != null && mAntiTheftFragment.onBackEvent()) {
                        return true;
                    }
                    break;

                case TAB_COUNT_DOWN:
                    if (mCountDownFragment != null && mCountDownFragment.onBackEvent()) {
                        return true;
                    }
                    break;

            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

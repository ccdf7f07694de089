/*
 * Lets the user add or edit one schedule for a single pin of a device, either an on/off alarm or
 * an anti-theft window, and sends it through NetLibApi. onCreate reads the intent extras, builds
 * the views for the chosen mode, then fills them from the passed Timer when editing. Day toggles
 * and two time pickers feed getCurrentAlarm or getCurerntAntiThief, whose result saveAction checks
 * and sends while a progress dialog and a ten-second timeout message wait. The listener callbacks,
 * registered on resume, post the device's reply to mHandler, which cancels the timeout, sets
 * RESULT_OK and closes the screen.
 */
package com.rallador.flemwifi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.api.NetLibApi;
import com.rallador.flemwifi.entity.Device;
import com.rallador.flemwifi.entity.Timer;
import com.rallador.flemwifi.sdk.widget.timepicker.CustomTimePicker;
import com.rallador.flemwifi.ui.listener.AlarmDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.AntiTheftDataChangeUIListener;
import com.rallador.flemwifi.ui.listener.UIListenerMananger;
import com.rallador.flemwifi.utils.ByteUtil;
import com.rallador.flemwifi.utils.DateTimeUtil;

import java.util.Calendar;

import static com.rallador.rec.netlib.constants.NetworkLibConstants.TIME_NO_SET;

/**
 * <p>
 * 添加-编辑定时/防盗
 *
 */
public class EditTimerActivity extends BaseActivity implements View.OnClickListener, AlarmDataChangeUIListener, AntiTheftDataChangeUIListener {

    /**
     * Read from the "useNum" extra (0 if absent) and written as the index of every Timer this
     * screen builds.
     */
    private int             useNum;

    /** 具体设备数据对象 */
    private Device device;

    /** 具体回路选中数据 */
    private Timer           oldTimer;

    /** 具体回路的index值 */
    private int             pinIndex;

    // 打开开关开始时间
    private TextView        labelFrom;

    // 打开关闭结束时间
    private TextView        labelTo;

    /** 打开CheckBox */
    private CheckBox        checkBoxOn;

    /** 关闭CheckBox */
    private CheckBox        checkBoxOff;

    // 打开开关时间选择器
    private CustomTimePicker ctpON;

    // 关闭开关时间选择器
    private CustomTimePicker ctpOFF;

    // 保存按钮
    private Button          btnSave;

    // 取消按钮
    private Button          btnCancel;

    /**
     * Day labels; their click handlers and initViewData recolor them to match the isChooseDay
     * flags.
     */
    private TextView        tv_day1;
    private TextView        tv_day2;
    private TextView        tv_day3;
    private TextView        tv_day4;
    private TextView        tv_day5;
    private TextView        tv_day6;
    private TextView        tv_day7;

    /**
     * Message code posted by both setAlarm and setAntiTheft, so a reply of either kind ends the
     * screen the same way.
     */
    private final int       SET_TIMER_RESULT   = 0x04;

    /** 请求超时消息 */
    private final int       CLOSE_DIALOG       = 100;

    /**
     * Ordered day 1 to day 7, so index i pairs with isChooseDay(i+1) and with the same slot of the
     * dayFlag arrays built on save.
     */
    private TextView[]      dayTextViews       = null;

    /**
     * Selection state for each day; onClick and initViewData flip these, and the getters pack them
     * in the same order into the repeat byte.
     */
    private boolean         isChooseDay1       = false;
    private boolean         isChooseDay2       = false;
    private boolean         isChooseDay3       = false;
    private boolean         isChooseDay4       = false;
    private boolean         isChooseDay5       = false;
    private boolean         isChooseDay6       = false;
    private boolean         isChooseDay7       = false;

    // 操作的类型(添加or编辑,由于使用同一个页面所以要做点区分)
    private int             operationType      = 0;
    /**
     * Values of the "flag" extra; a missing extra defaults to 0 and so opens the screen in
     * add-alarm mode.
     */
    public static final int ADD_ALARM          = 0;                      // 添加定时
    public static final int EDIT_ALARM         = 1;                      // 编辑定时
    public static final int ADD_ANTITHEFT      = 2;                      // 添加防盗
    public static final int EDIT_ANTITHEFT     = 3;                      // 编辑防盗

    // 选中-未选中颜色
    private int             chooseColor        = 0;
    /**
     * Both colors stay 0 until initView loads them, which is why initViewData must run after
     * initView.
     */
    private int             unChooseColor      = 0;

    /**
     * Order matters: handleParam sets operationType before initView reads it, and initViewData
     * needs the views and colors that initView creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMContentView(R.layout.layout_edit_alarm);
        handleParam();
        initView();
        initViewData();
    }

    private void handleParam() {
        // Each extra falls back to 0 or null when missing; a null timer makes initViewData skip
        // prefilling, even in an edit mode.
        useNum = getIntent().getIntExtra("useNum", 0);
        oldTimer = getIntent().getParcelableExtra("timer");
        device = getIntent().getParcelableExtra("obj");
        pinIndex = getIntent().getIntExtra("index", 0);
        operationType = getIntent().getIntExtra("flag", 0);
    }

    /**
     * 初始化界面
     */
    public void initView() {

        /**显示标题*/
        if (operationType == ADD_ALARM) {
            // Each mode sets its own title; an operationType outside 0 to 3 keeps the default
            // title and, below, leaves all four mode views as the layout declares them.
            setTitleText(R.string.label_timer);
        } else if (operationType == EDIT_ALARM) {
            setTitleText(R.string.label_edit);
        } else if (operationType == ADD_ANTITHEFT) {
            setTitleText(R.string.label_anti_thief);
        } else if (operationType == EDIT_ANTITHEFT) {
            setTitleText(R.string.label_edit);
        }

        // Looked up once here and reused by onClick and initViewData for every day label.
        chooseColor = getResources().getColor(R.color.green);
        unChooseColor = getResources().getColor(R.color.color_gray);

        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        /**打开-关闭的文字和时间控件*/
        labelFrom = (TextView) findViewById(R.id.label_from);               // 从
        labelTo = (TextView) findViewById(R.id.label_to);                   // 至
        ctpON = (CustomTimePicker) findViewById(R.id.picker_on);            // 打开时间选择器
        // Both pickers are seeded from the same Calendar read, so a new schedule defaults to on at
        // the current hour and off one hour later; minutes are left at the picker's own default.
        ctpON.setIs24HourView(true);
        Calendar cal = Calendar.getInstance();
        ctpON.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));


        ctpOFF = (CustomTimePicker) findViewById(R.id.picker_off);          // 关闭时间选择器
        ctpOFF.setIs24HourView(true);
        ctpOFF.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY) + 1);
        checkBoxOn = (CheckBox) findViewById(R.id.checkbox_on);             // 打开开关CheckBox
        checkBoxOff = (CheckBox) findViewById(R.id.checkbox_off);           // 关闭开关CheckBox

        // 如果是定时 就显示两个选择框
        if (operationType == ADD_ALARM || operationType == EDIT_ALARM) {

            // Alarm mode lets the user enable each side separately with a checkbox, while
            // anti-theft always uses both times, so it shows fixed from/to labels instead.
            labelFrom.setVisibility(View.GONE);
            labelTo.setVisibility(View.GONE);
            checkBoxOn.setVisibility(View.VISIBLE);
            checkBoxOff.setVisibility(View.VISIBLE);
            // 如果是防盗, 就只显示两个textView
        } else if (operationType == ADD_ANTITHEFT || operationType == EDIT_ANTITHEFT) {
            labelFrom.setVisibility(View.VISIBLE);
            labelTo.setVisibility(View.VISIBLE);
            checkBoxOn.setVisibility(View.GONE);
            checkBoxOff.setVisibility(View.GONE);
        }

        /** 设置星期控件-默认为灰色*/
        tv_day7 = (TextView) findViewById(R.id.tv_day7);
        tv_day7.setOnClickListener(this);
        tv_day1 = (TextView) findViewById(R.id.tv_day1);
        tv_day1.setOnClickListener(this);
        tv_day2 = (TextView) findViewById(R.id.tv_day2);
        tv_day2.setOnClickListener(this);
        tv_day3 = (TextView) findViewById(R.id.tv_day3);
        tv_day3.setOnClickListener(this);
        tv_day4 = (TextView) findViewById(R.id.tv_day4);
        tv_day4.setOnClickListener(this);
        tv_day5 = (TextView) findViewById(R.id.tv_day5);
        tv_day5.setOnClickListener(this);
        tv_day6 = (TextView) findViewById(R.id.tv_day6);
        tv_day6.setOnClickListener(this);
        // Built in day 1 to day 7 order even though the views were looked up starting with day 7.
        dayTextViews = new TextView[]{tv_day1, tv_day2, tv_day3, tv_day4, tv_day5, tv_day6, tv_day7};
    }


    /**
     * 编辑时用原有数据初始化界面
     */
    private void initViewData() {

        // Only the two edit modes with a timer extra prefill; add modes keep the defaults that
        // initView set.
        if ((operationType == EDIT_ALARM || operationType == EDIT_ANTITHEFT) && oldTimer != null) {

            int oldStartHour = oldTimer.getStartHour();
            int oldStartMinute = oldTimer.getStartMinute();
            int oldStopHour = oldTimer.getStopHour();
            int oldStopMinute = oldTimer.getStopMinute();

            for (int i = 0; i < 7; i++) {
                // Bit i of the low byte of repeat lights dayTextViews[i], so bit 0 is tv_day1
                // and bit 6 is tv_day7. A repeat of 0x05 selects day 1 and day 3. Each bit is
                // visited once, so every toggle below turns a false flag true.
                boolean has = ByteUtil.getBit((byte) oldTimer.getRepeat(), i);
                if (has) {
                    if (i == 0) {
                        isChooseDay1 = !isChooseDay1;
                    } else if (i == 1) {
                        isChooseDay2 = !isChooseDay2;
                    } else if (i == 2) {
                        isChooseDay3 = !isChooseDay3;
                    } else if (i == 3) {
                        isChooseDay4 = !isChooseDay4;
                    } else if (i == 4) {
                        isChooseDay5 = !isChooseDay5;
                    } else if (i == 5) {
                        isChooseDay6 = !isChooseDay6;
                    } else if (i == 6) {
                        isChooseDay7 = !isChooseDay7;
                    }

                    dayTextViews[i].setTextColor(chooseColor);
                }
            }

            // An unset side (255) keeps the picker's default.
            if (oldStartHour != TIME_NO_SET) {
                ctpON.setCurrentHour(oldStartHour);
                ctpON.setCurrentMinute(oldStartMinute);
            }
            if (oldStopHour != TIME_NO_SET) {
                ctpOFF.setCurrentHour(oldStopHour);
                ctpOFF.setCurrentMinute(oldStopMinute);
            }

            // A checkbox starts checked only when both hour and minute of its side are set,
            // whereas the pickers above are filled whenever the hour alone is set.
            if (operationType == EDIT_ALARM) {
                // 打开时间为255表示未设置
                if (oldStartHour != TIME_NO_SET && oldStartMinute != TIME_NO_SET) {
                    checkBoxOn.setChecked(true);
                } else {
                    checkBoxOn.setChecked(false);
                }

                // 关闭时间为255表示未设置
                if (oldStopHour != TIME_NO_SET && oldStopMinute != TIME_NO_SET) {
                    checkBoxOff.setChecked(true);
                } else {
                    checkBoxOff.setChecked(false);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume but removed only in onDestroy, so replies still arrive while
        // the screen is paused or behind another activity.
        UIListenerMananger.getInstance().registerAlarmListener(this);
        UIListenerMananger.getInstance().registerAntiTheftListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIListenerMananger.getInstance().unRegisterAlarmListener(this);
        UIListenerMananger.getInstance().unRegisterAntiTheftListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each day click flips its flag and recolors only that label; nothing is sent to the
        // device until Save.
        switch (v.getId()) {
            case R.id.tv_day7:
                isChooseDay7 = !isChooseDay7;
                tv_day7.setTextColor(isChooseDay7 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day1:
                isChooseDay1 = !isChooseDay1;
                tv_day1.setTextColor(isChooseDay1 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day2:
                isChooseDay2 = !isChooseDay2;
                tv_day2.setTextColor(isChooseDay2 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day3:
                isChooseDay3 = !isChooseDay3;
                tv_day3.setTextColor(isChooseDay3 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day4:
                isChooseDay4 = !isChooseDay4;
                tv_day4.setTextColor(isChooseDay4 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day5:
                isChooseDay5 = !isChooseDay5;
                tv_day5.setTextColor(isChooseDay5 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day6:
                isChooseDay6 = !isChooseDay6;
                tv_day6.setTextColor(isChooseDay6 ? chooseColor : unChooseColor);
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_save:
                saveAction();
                break;
            default:
                break;
        }

    }

    /**
     * 保存定时和防盗
     */
    private void saveAction() {

        /**保存定时*/
        if (operationType == ADD_ALARM || operationType == EDIT_ALARM) {
            // An alarm needs at least one side enabled; with both boxes unchecked only a toast is
            // shown.
            if (checkBoxOn.isChecked() || checkBoxOff.isChecked()) {
                Timer t = getCurrentAlarm();
                // Rejects a start equal to the stop. With only one box checked the other side
                // still holds TIME_NO_SET, so the comparison is between a picker time and that
                // marker.
                if (t.getStartHour() == t.getStopHour() && t.getStartMinute() == t.getStopMinute()) {
                    showShortToast(R.string.tip_addtime_limit);
                    return;
                }
                // The last argument is true for a new alarm and false for an edit; otherwise the
                // same Timer and pin go to the device.
                showProgressDialog(R.string.tip_reqeust_saving);
                if (operationType == ADD_ALARM) {
                    NetLibApi.getInstance().setAlarm(device, pinIndex, t, true);
                } else if (operationType == EDIT_ALARM) {
                    NetLibApi.getInstance().setAlarm(device, pinIndex, t, false);
                }
                // If no reply arrives within 10 s, CLOSE_DIALOG dismisses the dialog and shows a
                // timeout toast but leaves the screen open for another try.
                mHandler.sendEmptyMessageDelayed(CLOSE_DIALOG, 10000L);
            } else {
                showShortToast(R.string.tip_choose_one);
                return;
            }

            /**保存防盗*/
        } else if (operationType == ADD_ANTITHEFT || operationType == EDIT_ANTITHEFT) {
            Timer t = getCurerntAntiThief();

            // 如果设置的时间小于一小时就提示用户
            int startVal = t.getStartHour() * 60 + t.getStartMinute();
            // Times are minutes since midnight: 22:30 and 23:10 give 1350 and 1390, a gap of 40,
            // so the save is refused. The gap is not taken across midnight, so 23:30 to 00:10
            // gives 1410 and 10, a gap of 1400, which passes.
            int stopVal = t.getStopHour() * 60 + t.getStopMinute();

            if (Math.abs(startVal - stopVal) < 60) {
                showShortToast(R.string.tip_time_interval);
                return;
            }
            // Unlike the alarm path, both times are always taken from the pickers and no checkbox
            // is consulted.
            showProgressDialog(R.string.tip_reqeust_saving);
            if (operationType == ADD_ANTITHEFT) {
                NetLibApi.getInstance().setAntiTheft(device, pinIndex, t, true);
            } else if (operationType == EDIT_ANTITHEFT) {
                NetLibApi.getInstance().setAntiTheft(device, pinIndex, t, false);
            }
            mHandler.sendEmptyMessageDelayed(CLOSE_DIALOG, 10000L);
        }


    }

    @Override
    public void setAlarm(String mac, int result) {
        // Replies for other devices are ignored; the result is boxed into msg.obj so the UI work
        // runs on mHandler's thread rather than the caller's.
        if (device.getMacAddr().equals(mac)) {
            mHandler.sendMessage(mHandler.obtainMessage(SET_TIMER_RESULT, result));
        }
    }

    @Override
    public void queryAlarm() {

    }

    @Override
    public void setAntiTheft(String mac, int result) {
        if (device.getMacAddr().equals(mac)) {
            mHandler.sendMessage(mHandler.obtainMessage(SET_TIMER_RESULT, result));
        }
    }

    @Override
    public void queryAntiTheft() {

    }

    /**
     * 获取当前时间的防盗数据
     */
    private Timer getCurerntAntiThief() {
        // The day flags are packed by DateTimeUtil.getFlagByte into one repeat value in day 1 to
        // day 7 order; the schedule is always sent activated, with both picker times.
        boolean[] dayFlag = new boolean[]{isChooseDay1, isChooseDay2, isChooseDay3, isChooseDay4, isChooseDay5, isChooseDay6, isChooseDay7};

        int repeat = DateTimeUtil.getFlagByte(dayFlag);
        Timer t = new Timer();
        t.setIndex(useNum);
        t.setRepeat(repeat);
        t.setbActivated(1);
        t.setStartHour(ctpON.getCurrentHour());
        t.setStartMinute(ctpON.getCurrentMinute());
        t.setStopHour(ctpOFF.getCurrentHour());
        t.setStopMinute(ctpOFF.getCurrentMinute());
        t.setPinIndex(pinIndex);
        return t;
    }

    /**
     * 获取当前时间的定时数据
     */
    private Timer getCurrentAlarm() {
        // Both sides start at TIME_NO_SET and only a checked side is overwritten with picker
        // values, so an unchecked side reaches the device as unset.
        int startHour = TIME_NO_SET;
        int startMinute = TIME_NO_SET;
        int stopHour = TIME_NO_SET;
        int stopMinute = TIME_NO_SET;

        boolean[] dayFlag = new boolean[]{isChooseDay1, isChooseDay2, isChooseDay3, isChooseDay4, isChooseDay5, isChooseDay6, isChooseDay7};
        byte flag = DateTimeUtil.getFlagByte(dayFlag);

        // 如果打开开关定时被勾选,  则给开关定时赋予真实时间
        if (checkBoxOn.isChecked()) {
            startHour = ctpON.getCurrentHour();
            startMinute = ctpON.getCurrentMinute();
            if (checkBoxOff.isChecked()) {
                stopHour = ctpOFF.getCurrentHour();
                stopMinute = ctpOFF.getCurrentMinute();
            }
        } // 默认是255表示-未设置

        // Whichever branch sees checkBoxOff checked writes the same picker values, so the stop
        // side ends up set exactly when checkBoxOff is checked, regardless of checkBoxOn.
        if (checkBoxOff.isChecked()) {
            stopHour = ctpOFF.getCurrentHour();
            stopMinute = ctpOFF.getCurrentMinute();
        }
        Timer t = new Timer();
        t.setIndex(useNum);
        t.setRepeat(flag);
        t.setbActivated(1);
        t.setStartHour(startHour);
        t.setStartMinute(startMinute);
        t.setStopHour(stopHour);
        t.setStopMinute(stopMinute);
        t.setPinIndex(pinIndex);
        return t;
    }

    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SET_TIMER_RESULT:
                    // A reply cancels the pending timeout so its toast cannot appear after the
                    // screen closes.
                    int result = (Integer) msg.obj;
                    dismissProgressDialog();
                    mHandler.removeMessages(CLOSE_DIALOG);
                    Intent responseIntent = new Intent();
                    // RESULT_OK is returned for every reply, including 255; only add modes turn a
                    // 255 result into a toast, and edits close silently.
                    setResult(RESULT_OK, responseIntent);
                    if (operationType == ADD_ALARM) {
                        if (result == 255) {
                            showShortToast(R.string.tip_timer_limit);
                        }
                    } else if (operationType == ADD_ANTITHEFT) {
                        if (result == 255) {
                            showShortToast(R.string.tip_anti_thief_limit);
                        }
                    }
                    finish();
                    break;
                // Fires only when no reply canceled it first; a reply arriving after the timeout
                // still closes the screen.
                case CLOSE_DIALOG:
                    dismissProgressDialog();
                    showShortToast(R.string.tip_request_timeout);
                    break;
                default:
                    break;
            }
        }
    };
}

/*
 * Popup for editing a power-off schedule, with a start time and a stop time on two 24-hour pickers
 * plus seven weekday check boxes. The caller calls setTime with a Timer first, which fills the
 * pickers and boxes from it and keeps that Timer. Pressing done checks that start and stop differ.
 * confirm then writes the pickers and a packed repeat value back into that same Timer, hands it to
 * OnDoneListener and closes. Cancel just dismisses and leaves the Timer untouched.
 */
package com.rallador.flemwifi.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.entity.Timer;
import com.rallador.flemwifi.sdk.widget.MAlertDialog;
import com.rallador.flemwifi.sdk.widget.timepicker.CustomTimePicker;
import com.rallador.flemwifi.utils.ByteUtil;
import com.rallador.flemwifi.utils.DateTimeUtil;

import java.util.ArrayList;

public class TimePowerOffPopupWindow extends PopupWindow {

    private MAlertDialog alertDialog;
    private CustomTimePicker timePickerFrom;
    private CustomTimePicker timePickerTo;
    CheckBox cbSu, cbMo, cbTu, cbWe, cbTh, cbFri, cbSa;
    /**
     * Weekday boxes indexed by repeat bit position. setTime fills the boxes from the bits, and
     * confirm reads the boxes back into flags.
     */
    private ArrayList<CheckBox> checkBoxes;
    /**
     * Set by setTime and changed in place by confirm. It stays null until setTime runs, so confirm
     * depends on setTime having been called first.
     */
    private Timer mTimer;

    private View mMenuView;
    private TextView tv_cancel;
    private TextView tv_done;

    private OnDoneListener listener;

    public TimePowerOffPopupWindow(final Activity context, OnDoneListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.window_time_poweroff, null);
        tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
        tv_done = (TextView) mMenuView.findViewById(R.id.tv_enter);
        timePickerFrom = (CustomTimePicker) mMenuView.findViewById(R.id.picker_off_from);
        cbSu = (CheckBox) mMenuView.findViewById(R.id.cb_su);
        cbMo = (CheckBox) mMenuView.findViewById(R.id.cb_mo);
        cbTu = (CheckBox) mMenuView.findViewById(R.id.cb_tu);
        cbWe = (CheckBox) mMenuView.findViewById(R.id.cb_we);
        cbTh = (CheckBox) mMenuView.findViewById(R.id.cb_th);
        cbFri = (CheckBox) mMenuView.findViewById(R.id.cb_fri);
        cbSa = (CheckBox) mMenuView.findViewById(R.id.cb_sa);
        // Ordered Monday to Sunday, matching the bit order of the repeat flag
        checkBoxes = new ArrayList<CheckBox>();
        checkBoxes.add(cbMo);
        checkBoxes.add(cbTu);
        checkBoxes.add(cbWe);
        checkBoxes.add(cbTh);
        checkBoxes.add(cbFri);
        checkBoxes.add(cbSa);
        checkBoxes.add(cbSu);
        timePickerFrom.setIs24HourView(true);
        timePickerFrom.setOnTimeChangedListener(new CustomTimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(CustomTimePicker view, int hourOfDay, int minute) {

            }
        });

        timePickerTo = (CustomTimePicker) mMenuView.findViewById(R.id.picker_off_to);
        timePickerTo.setIs24HourView(true);
        timePickerTo.setOnTimeChangedListener(new CustomTimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(CustomTimePicker view, int hourOfDay, int minute) {
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Equal start and stop times, for example 08:30 to 08:30, are rejected. An alert
                // dialog is built with the tip_addtime_limit title and an OK button that dismisses
                // it, confirm is not called, and the popup stays open.
                if (timePickerFrom.getCurrentHour() == timePickerTo.getCurrentHour()
                        && timePickerFrom.getCurrentMinute() == timePickerTo.getCurrentMinute()) {
                    alertDialog = new MAlertDialog(context);
                    alertDialog.setTitle(context.getString(R.string.tip_addtime_limit));
                    alertDialog.setNegativeButton(context.getString(R.string.label_ok), R.drawable.dialog_single_ok,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                } else {
                    confirm();
                }
            }
        });

        /* 设置弹出窗口特征 */
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        // ColorDrawable(0) is a fully transparent colour, so the popup gets a background drawable
        // without drawing anything visible.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);

        // The listener is stored after the view wiring, but clicks only happen once the window is
        // shown, so it is already set when confirm runs from a click.
        this.listener = listener;
    }

    public void confirm() {
        // Flags are read in list order, so index 0 is Monday and index 6 is Sunday. These are the
        // same indices setTime passes to getBit.
        boolean[] dayFlag = new boolean[]{checkBoxes.get(0).isChecked(), checkBoxes.get(1).isChecked(),
                checkBoxes.get(2).isChecked(), checkBoxes.get(3).isChecked(), checkBoxes.get(4).isChecked(),
                checkBoxes.get(5).isChecked(), checkBoxes.get(6).isChecked()};
        int repeat = DateTimeUtil.getFlagByte(dayFlag);
        mTimer.setStartHour(timePickerFrom.getCurrentHour());
        mTimer.setStartMinute(timePickerFrom.getCurrentMinute());
        mTimer.setStopHour(timePickerTo.getCurrentHour());
        mTimer.setStopMinute(timePickerTo.getCurrentMinute());
        // The caller's Timer is changed in place before onDone receives it, so any other reference
        // to it sees the edited values too.
        mTimer.setRepeat(repeat);

        listener.onDone(mTimer);
        dismiss();
    }

    public void setTime(Timer timer) {
        mTimer = timer;
        int fromHour = timer.getStartHour();
        int fromMinute = timer.getStartMinute();
        int toHour = timer.getStopHour();
        int toMinute = timer.getStopMinute();
        int repeat = timer.getRepeat();

        timePickerFrom.setCurrentHour(fromHour);
        timePickerFrom.setCurrentMinute(fromMinute);
        timePickerTo.setCurrentHour(toHour);
        timePickerTo.setCurrentMinute(toMinute);

        // Only bit indices 0 to 6 are read, and repeat is cast to byte first, so only its low
        // eight bits matter. For example, with bits 0 and 6 set, Monday and Sunday are checked and
        // the other five are cleared. Every box is set explicitly, so ticks left from an earlier
        // setTime are reset.
        for (int i = 0; i < 7; i++) {
            boolean has = ByteUtil.getBit((byte) repeat, i);
            if (has) {
                checkBoxes.get(i).setChecked(true);
            } else {
                checkBoxes.get(i).setChecked(false);
            }
        }
    }

    public interface OnDoneListener {
        public void onDone(Timer timer);
    }
}

/*
 * Popup for choosing a single restart time on a 24-hour picker. setTime keeps the given Timer and
 * shows its start hour and minute. Done writes the picked time back into that Timer's start
 * fields, passes it to the listener and closes. Cancel only closes the popup.
 */
package com.rallador.flemwifi.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.entity.Timer;
import com.rallador.flemwifi.sdk.widget.timepicker.CustomTimePicker;

public class TimeRestartPopupWindow extends PopupWindow {

    private CustomTimePicker timePicker;
    private View mMenuView;
    private TextView tv_cancel;
    private TextView tv_done;
    /**
     * Set by setTime and updated in place by the done handler, which touches only its start hour
     * and minute.
     */
    private Timer mTimer;

    public TimeRestartPopupWindow(Activity context, OnDoneListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.window_time_restart, null);
        tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
        tv_done = (TextView) mMenuView.findViewById(R.id.tv_enter);
        timePicker = (CustomTimePicker) mMenuView.findViewById(R.id.picker_off);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new CustomTimePicker.OnTimeChangedListener() {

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
                mTimer.setStartHour(timePicker.getCurrentHour());
                mTimer.setStartMinute(timePicker.getCurrentMinute());

                // The constructor's listener parameter is captured directly by this handler rather
                // than kept in a field.
                listener.onDone(mTimer);
                dismiss();
            }
        });

        /* 设置弹出窗口特征 */
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        // Touchable plus outside-touchable, with a background set, lets a tap outside the popup
        // dismiss it. update() applies these settings if the window is already showing.
        this.setTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.update();
    }

    public void setTime(Timer timer) {
        mTimer = timer;
        timePicker.setCurrentHour(timer.getStartHour());
        timePicker.setCurrentMinute(timer.getStartMinute());
    }

    public interface OnDoneListener {
        public void onDone(Timer timer);
    }

}

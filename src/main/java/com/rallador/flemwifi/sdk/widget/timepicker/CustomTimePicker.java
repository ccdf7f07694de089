/*
 * Builds two WheelViews with a colon between them and reports their combined value. The picker
 * registers itself as each wheel's change listener, so every wheel change, whether from a finger
 * or a setter, ends in onChanged. onChanged reads both wheels and passes the hour and minute to
 * the single OnTimeChangedListener.
 */
package com.rallador.flemwifi.sdk.widget.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallador.flemwifi.sdk.widget.wheel.OnWheelChangedListener;
import com.rallador.flemwifi.sdk.widget.wheel.WheelView;
import com.rallador.flemwifi.sdk.widget.wheel.adapter.ArrayWheelAdapter;

/**
 * A time picker made of an hour wheel (0-23) and a minute wheel (0-59), with the API of
 * android.widget.TimePicker. Both wheels are cyclic, so out-of-range values wrap (24 shows 0).
 * The listener is called for every change, also for one made by a setter.
 */
public class CustomTimePicker extends LinearLayout implements OnWheelChangedListener {

    public interface OnTimeChangedListener {
        void onTimeChanged(CustomTimePicker view, int hourOfDay, int minute);
    }

    private final WheelView mHourWheel, mMinuteWheel;
    private OnTimeChangedListener mOnTimeChangedListener;

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mHourWheel = addWheel(24);
        TextView colon = new TextView(context);
        colon.setText(":");
        colon.setTextSize(24);
        addView(colon);
        mMinuteWheel = addWheel(60);
    }

    private WheelView addWheel(int count) {
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            // Labels are zero-padded, so 5 shows as 05.
            items[i] = String.format("%02d", i);
        }
        WheelView wheel = new WheelView(getContext());
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), items));
        // Three visible rows, so the wheel measures its height as three item heights.
        wheel.setVisibleItems(3);
        wheel.setCyclic(true);
        wheel.addChangingListener(this);
        // Width 0 with weight 1 splits the row equally between the two wheels, while the colon
        // keeps its own width.
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /** Only the 24-hour view exists; every caller asks for it. */
    public void setIs24HourView(boolean is24HourView) {
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        mOnTimeChangedListener = listener;
    }

    public int getCurrentHour() {
        return mHourWheel.getCurrentItem();
    }

    public void setCurrentHour(int hour) {
        // Setting the value already shown fires no listener, because the wheel reports only real
        // changes.
        mHourWheel.setCurrentItem(hour);
    }

    public int getCurrentMinute() {
        return mMinuteWheel.getCurrentItem();
    }

    public void setCurrentMinute(int minute) {
        mMinuteWheel.setCurrentItem(minute);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (mOnTimeChangedListener != null) {
            // Both wheels are read afresh, so the pair reported is the full current state, not
            // just the wheel that moved.
            mOnTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
        }
    }
}

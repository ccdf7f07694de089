/*
 * Narrows CustomTimePicker for countdowns. The caller's listener is wrapped in a base-class
 * listener so that it receives this subclass type, and setCurrentHour clamps the hour before the
 * base wheel sees it.
 */
package com.rallador.flemwifi.sdk.widget.timepicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Picks a countdown length in hours (0-23) and minutes. Hours outside the range are clamped
 * rather than wrapped.
 */
public class CustomCountDownPicker extends CustomTimePicker {

    public interface OnTimeChangedListener {
        void onTimeChanged(CustomCountDownPicker view, int hourOfDay, int minute);
    }

    public CustomCountDownPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimeChangedListener(final OnTimeChangedListener listener) {
        super.setOnTimeChangedListener(new CustomTimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(CustomTimePicker view, int hourOfDay, int minute) {
                // The caller's listener is called without a null check, so it has to be non-null.
                listener.onTimeChanged(CustomCountDownPicker.this, hourOfDay, minute);
            }
        });
    }

    @Override
    public void setCurrentHour(int hour) {
        // 25 becomes 23 and -1 becomes 0, where the base class would have wrapped them.
        super.setCurrentHour(Math.max(0, Math.min(hour, 23)));
    }
}

package com.rallador.flemwifi.sdk.widget.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Extends the ArrayWheelAdapter in the wheel.adapter package, not the one in this package.
 */
public class DateArrayAdapter extends com.rallador.flemwifi.sdk.widget.wheel.adapter.ArrayWheelAdapter<String> {

    // Index of the item being configured
    int currentItem;
    // Index of the highlighted item
    int currentValue = -1;

    /**
     * Constructor
     *
     * @param context the current context
     * @param items   the items
     */
    public DateArrayAdapter(Context context, String[] items) {
        super(context, items);

        // Adjusting text size for every item
        setTextSize(24);
    }

    /**
     * Constructor
     *
     * @param context      the current context
     * @param items        the items
     * @param current      the index of current item
     */
    public DateArrayAdapter(Context context, String[] items, int current) {
        super(context, items);

        // current is the item index to highlight; the one-argument constructor leaves it at -1,
        // meaning no highlight.
        this.currentValue = current;

        // Adjusting text size for every item
        setTextSize(24);
    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        // configureTextView is given no index, so it relies on getItem having stored the index in
        // currentItem first.
        if (currentValue != -1 && currentItem == currentValue) {
            view.setTextColor(0xFF0000F0);
        }
        view.setTypeface(Typeface.SANS_SERIF);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // Must be stored before super.getItem so the highlight check sees this item's index.
        currentItem = index;
        return super.getItem(index, cachedView, parent);
    }

}

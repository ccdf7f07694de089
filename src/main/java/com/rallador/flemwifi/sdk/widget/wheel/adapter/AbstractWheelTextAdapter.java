/*
 * Builds wheel items as single-line, centred TextViews whose text comes from the subclass's
 * getItemText. getItem reuses a TextView handed back as convertView, otherwise creates one, then
 * sets its text and restyles it through configureTextView on every call, so a subclass overriding
 * that method sees each item as it is shown. A size given to setTextSize takes effect from the
 * next getItem call. No empty item is ever supplied, and observer registration does nothing.
 */
package com.rallador.flemwifi.sdk.widget.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallador.flemwifi.sdk.widget.adapter.WheelViewAdapter;

/**
 * Wheel adapter whose items are TextViews showing {@link #getItemText(int)}.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    public static final int DEFAULT_TEXT_SIZE = 24;

    protected Context context;
    private int textSize = DEFAULT_TEXT_SIZE;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the text of the item at index
     */
    protected abstract CharSequence getItemText(int index);

    /**
     * Sets the item text size in sp
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Styles an item; called each time an item is shown, also for reused views
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        // TextView reads this plain number as sp, so the default 24 scales with the user's font
        // size setting.
        view.setTextSize(textSize);
        view.setLines(1);
        // 8 dp of vertical padding turned into pixels: at density 2.0 this gives 16 px above and
        // 16 px below.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index outside 0 to getItemsCount()-1 returns null at once, so getItemText is only
        // ever asked for valid indices.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view;
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = new TextView(context);
            // setText on a laid-out TextView reads its layout params
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        CharSequence text = getItemText(index);
        // A null text is shown as empty, so a reused view never keeps the text of the item it
        // showed before.
        view.setText(text == null ? "" : text);
        configureTextView(view);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    // The items of these adapters never change, so there is nothing to observe.
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}

/*
 * Supplies wheel item text from an array. Indexes outside the array return null, and the item
 * count is the array length.
 */
package com.rallador.flemwifi.sdk.widget.adapter;

import android.content.Context;

import com.rallador.flemwifi.sdk.widget.wheel.adapter.AbstractWheelTextAdapter;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T items[];

    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);

        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            // CharSequence items are returned as they are, so any styling survives; other types
            // use toString.
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

}

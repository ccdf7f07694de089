/*
 * Passes the context and item array straight to the parent array adapter and adds nothing of its
 * own.
 */
package com.rallador.flemwifi.sdk.widget.wheel.adapter;

import android.content.Context;

/**
 * The array adapter of sdk.widget.adapter, in the package the wheel adapters extend it from.
 */
public class ArrayWheelAdapter<T> extends com.rallador.flemwifi.sdk.widget.adapter.ArrayWheelAdapter<T> {

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context, items);
    }
}

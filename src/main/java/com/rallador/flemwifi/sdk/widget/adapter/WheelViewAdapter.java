package com.rallador.flemwifi.sdk.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 * 
 */
public interface WheelViewAdapter {
    // DataSetObserver
    /**
     * 注册监听
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销监听
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Returns view for specified item
     * @param index the item index
     * @param cachedView the old view or null
     * @param parent the parent view
     * @return the wheel item view
     */
    View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * 获取空白项
     * @param cachedView the old view or null
     * @param parent the parent view
     * @return the wheel item view
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * 获取数量
     * @return the items count
     */
    int getItemsCount();
}

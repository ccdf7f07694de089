/*
 * Adds nothing to ArrayAdapter: position i shows titles[i], and the length of the array sets how
 * many items there are.
 */
package com.rallador.flemwifi.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Side menu of the main screen. The item layout's root is the TextView that shows the title.
 */
public class MenuAdapter extends ArrayAdapter<String> {

    public MenuAdapter(Context context, int resource, String[] titles) {
        super(context, resource, titles);
    }
}

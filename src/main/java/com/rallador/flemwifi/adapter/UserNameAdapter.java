/*
 * Fixes the item layout to item_user_name so callers pass only names and a context; ArrayAdapter's
 * add or remove also changes the caller's list.
 */
package com.rallador.flemwifi.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.rallador.flemwifi.R;

import java.util.ArrayList;

/**
 * Drop-down of the remembered user names on the login screen; getItem gives the name itself. The
 * list is shown as it is, not copied.
 */
public class UserNameAdapter extends ArrayAdapter<String> {

    public UserNameAdapter(ArrayList<String> userNameList, Context context) {
        super(context, R.layout.item_user_name, userNameList);
    }
}

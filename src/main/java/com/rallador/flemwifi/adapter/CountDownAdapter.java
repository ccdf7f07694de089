/*
 * Lists the CountDown items of one pin and runs the delete flow over them.
 * setLongPressedState(true) shows a checkbox on each row, checkbox clicks write straight into that
 * CountDown's checked flag, getRemoveList gathers the checked items and removeItems drops them
 * from the list and redraws. The checked state lives on the items rather than the views, so it
 * survives scrolling and view recycling.
 */
package com.rallador.flemwifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.entity.CountDown;
import com.rallador.flemwifi.utils.DateTimeUtil;
import com.rallador.rec.netlib.constants.NetworkLibConstants.BrightLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Countdown rows of one pin: the time left and whether the outlet turns on or off at the end. In
 * delete mode each row shows a checkbox bound to CountDown.isChecked. Row clicks and long clicks
 * are handled by the ListView's listeners.
 */
public class CountDownAdapter extends BaseAdapter {

    private List<CountDown> countDownList;
    private Context mContext;
    /**
     * false hides the checkboxes; true shows one on every row.
     */
    private boolean longPressedState = false;

    public CountDownAdapter(List<CountDown> countDownList, Context context) {
        this.countDownList = countDownList;
        this.mContext = context;
    }

    /**
     * The list is shared with the caller by reference, so removeItems changes the caller's list
     * too.
     */
    public void changeCountDownList(List<CountDown> countDownList) {
        this.countDownList = countDownList;
        notifyDataSetChanged();
    }

    public List<CountDown> getCountDownList() {
        return countDownList;
    }

    // 长按进入删除模式
    public void setLongPressedState(boolean longPressed) {
        this.longPressedState = longPressed;
        // A redraw shows or hides the checkbox on every visible row at once.
        notifyDataSetChanged();
    }

    /**
     * The checked rows; null only when there is no list.
     */
    public ArrayList<CountDown> getRemoveList() {
        // With a list present the result is never null; it is empty when nothing is checked.
        if (countDownList == null) {
            return null;
        }
        ArrayList<CountDown> removeList = new ArrayList<CountDown>();
        for (CountDown cd : countDownList) {
            if (cd.isChecked()) {
                removeList.add(cd);
            }
        }
        return removeList;
    }

    public void removeItems(List<CountDown> removeList) {
        if (removeList != null && countDownList != null) {
            // removeAll drops every element that equals one in removeList, so it depends on
            // CountDown's equals and changes the held list in place.
            countDownList.removeAll(removeList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return countDownList != null ? countDownList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return countDownList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_count_down, null);
            holder = new ViewHolder();
            holder.cb_delete = (CheckBox) convertView.findViewById(R.id.cb_delete);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CountDown cd = countDownList.get(position);
        // The stop time is an offset in seconds, e.g. 5400 shows 01:30.
        long[] offset = DateTimeUtil.calculateCountDownOffset(cd.getStopTime());
        holder.tv_time.setText(DateTimeUtil.getTimeStr((int) offset[0], (int) offset[1]));
        // 0xFF turns the outlet on when the countdown ends, any other value turns it off.
        holder.tv_state.setText(cd.getOpenState() == BrightLevel.OPEN ? R.string.label_count_down_open
                : R.string.label_count_down_close);
        // Both visibility and checked state are set on every bind, so a recycled row does not keep
        // the previous item's checkbox.
        holder.cb_delete.setVisibility(longPressedState ? View.VISIBLE : View.GONE);
        // setChecked does not fire the click listener, so restoring a recycled row never writes
        // into another item.
        holder.cb_delete.setChecked(cd.isChecked());
        holder.cb_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new listener holds this row's CountDown, so the click updates the item now
                // shown.
                cd.setChecked(((CheckBox) v).isChecked());
            }
        });
        return convertView;
    }

    private class ViewHolder {
        CheckBox cb_delete;
        TextView tv_time, tv_state;
    }
}

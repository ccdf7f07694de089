/*
 * Binds a list of Classification tiles into a grid, reusing each cell through a ViewHolder kept as
 * the view's tag. notifyList supplies the list and redraws; until it is called, getCount returns 0
 * and the grid is empty. Every bind attaches a new click listener holding that cell's own item, so
 * a recycled cell never reports the tile it showed before.
 */
package com.rallador.flemwifi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.entity.Classification;
import com.rallador.flemwifi.ui.MainActivity;

import java.util.List;

/**
 * Grid of device categories on the main screen: one tile per category with its device count and a
 * "new" mark while unread, and a last tile (type 7) that adds a device. A tap on a tile goes to
 * MainActivity.clickClassificationEvent.
 */
public class ClassificationAdapter extends BaseAdapter {

    /**
     * Used both as the inflater's context and as the receiver of tile clicks.
     */
    private MainActivity mActivity;
    private List<Classification> classificationList;

    public ClassificationAdapter(MainActivity activity) {
        this.mActivity = activity;
    }

    /**
     * The list is kept by reference; changes made to it later only appear after another
     * notifyDataSetChanged.
     */
    public void notifyList(List<Classification> list) {
        this.classificationList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return classificationList != null ? classificationList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Only valid after notifyList has set a list.
        return classificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_classification, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.newMark = (TextView) convertView.findViewById(R.id.tv_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Classification item = classificationList.get(position);
        // Type 7 is the add tile, which gets the add icon, no count and no "new" mark.
        boolean isAdd = item.getType() == 7;
        holder.icon.setImageResource(isAdd ? R.drawable.btn_add_active : R.drawable.icon_0);
        holder.name.setText(getNameRes(item.getType()));
        holder.num.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        holder.num.setText(String.valueOf(item.getNum()));
        // Example: a type 1 tile with read false shows the mark, while a type 7 tile never does,
        // whatever its read flag.
        holder.newMark.setVisibility(!isAdd && !item.isRead() ? View.VISIBLE : View.GONE);
        // The listener is replaced on each bind because a recycled cell now stands for a different
        // item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.clickClassificationEvent(item);
            }
        });
        return convertView;
    }

    /**
     * Same labels as the titles of SocketMainActivity.
     */
    private int getNameRes(int type) {
        // Any type other than 1 to 4, including 7, falls through to the add-device label.
        switch (type) {
        case 1:
            return R.string.label_socket;
        case 2:
            return R.string.label_switch;
        case 3:
            return R.string.label_america;
        case 4:
            return R.string.label_router;
        default:
            return R.string.label_add_device;
        }
    }

    private class ViewHolder {
        ImageView icon;
        TextView name, num, newMark;
    }
}

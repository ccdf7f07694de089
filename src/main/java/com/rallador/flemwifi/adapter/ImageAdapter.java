/*
 * Shows a caller-owned list of bitmaps as a grid and highlights one position. setSelection changes
 * the highlighted index and redraws; addCustomImage puts a custom bitmap just before the trailing
 * "add" image and keeps at most one such bitmap. No ViewHolder is used, so each bind looks up the
 * ImageView again.
 */
package com.rallador.flemwifi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rallador.flemwifi.R;

import java.util.List;

/**
 * Icon picker of the edit screen. The list is the caller's own: 12 built-in icons, then at most one
 * custom icon, and last the "add" image. The selected cell is highlighted.
 */
public class ImageAdapter extends BaseAdapter {

    /** Built-in icons plus the trailing "add" image. */
    private static final int FIXED_IMAGE_COUNT = 13;

    private Context mContext;
    private List<Bitmap> imageList;
    /**
     * An index into imageList, starting at the first icon; setSelection does not check it against
     * the size.
     */
    private int selection = 0;

    public ImageAdapter(Context context, List<Bitmap> imageList) {
        this.mContext = context;
        this.imageList = imageList;
    }

    public void setSelection(int selection) {
        this.selection = selection;
        notifyDataSetChanged();
    }

    public int getSelection() {
        return selection;
    }

    /**
     * Puts the bitmap just before the "add" image, at size - 2 afterwards, replacing an earlier
     * custom icon.
     */
    public void addCustomImage(Bitmap bitmap) {
        // Example: 13 items (12 icons and add) go to add at 12, giving size 14 with the custom
        // icon at 12 and add at 13; a second call sees 14 > 13 and overwrites index 12, so the
        // size stays 14.
        if (imageList.size() > FIXED_IMAGE_COUNT) {
            imageList.set(imageList.size() - 2, bitmap);
        } else {
            imageList.add(imageList.size() - 1, bitmap);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_image);
        image.setImageBitmap(imageList.get(position));
        // Resource 0 clears the background, so a recycled cell loses a highlight it had before.
        image.setBackgroundResource(position == selection ? R.color.green : 0);
        return convertView;
    }
}

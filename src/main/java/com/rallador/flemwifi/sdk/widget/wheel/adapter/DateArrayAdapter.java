/*
 * Wheel adapter over a String array that draws items at text size 24 in sans-serif and gives one
 * chosen index a fixed text colour. getItem stores the requested index in currentItem before it
 * delegates to the superclass, and configureTextView compares that stored index with currentValue
 * to decide on the colour.
 */
package com.rallador.flemwifi.sdk.widget.wheel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DateArrayAdapter extends ArrayWheelAdapter<String> {
	// Index of current item
	int currentItem;
	// Index of item to be highlighted
	int currentValue = -1;
	
	/**
	 * Constructor
	 */
	public DateArrayAdapter(Context context, String[] items) {
		super(context, items);
		setTextSize(24); 
	}
	
	/**
	 * Constructor
	 */
	public DateArrayAdapter(Context context, String[] items, int current) {
		super(context, items);
		this.currentValue = current;
		setTextSize(24); 
	}

	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		// currentValue stays -1 with the two-argument constructor, so that adapter never colours
		// an item; with the three-argument form, an index of 3 colours only item 3.
		if (currentValue != -1 && currentItem == currentValue) {
			view.setTextColor(0xFF0000F0);
		}
		view.setTypeface(Typeface.SANS_SERIF);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Must be stored before super.getItem so that configureTextView compares against the index
		// now being built, not the previous one.
		currentItem = index;
		return super.getItem(index, convertView, parent);
	}
}

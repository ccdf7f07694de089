/*
 * Builds a popup menu from a fixed layout with edit, firmware upgrade, factory reset and push list
 * entries. One click listener serves every entry, so the caller tells them apart by view id. The
 * popup is 240 dp wide and sizes its height to its content. It is focusable and has a transparent
 * background.
 */
package com.rallador.flemwifi.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallador.flemwifi.sdk.R;

public class RightPopWindow extends PopupWindow {
	private View mMenuView;
	private TextView btn_edit,btn_restore,btn_firmware,btn_pushlist;

	Context context;

	@SuppressWarnings("deprecation")
	public RightPopWindow(Activity context, View.OnClickListener itemsOnClick, boolean hidePushList) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popu_window_edit, null);
		btn_edit = (TextView) mMenuView.findViewById(R.id.btn_edit);
		// The same itemsOnClick is attached to each entry, so it must dispatch on the clicked
		// view's id.
		btn_edit.setOnClickListener(itemsOnClick);
        btn_firmware = (TextView) mMenuView.findViewById(R.id.btn_firmware_upgrade);
        btn_firmware.setOnClickListener(itemsOnClick);
		btn_restore = (TextView) mMenuView.findViewById(R.id.btn_reset_factory);
		btn_restore.setOnClickListener(itemsOnClick);
		btn_pushlist=(TextView) mMenuView.findViewById(R.id.btn_pushlist);
		btn_pushlist.setOnClickListener(itemsOnClick);
		View pushDiver = mMenuView.findViewById(R.id.pushDiver);
		// The push list entry and its divider appear only when hidePushList is false.
		if(hidePushList){
			btn_pushlist.setVisibility(View.GONE);
			pushDiver.setVisibility(View.GONE);
		} else {
			btn_pushlist.setVisibility(View.VISIBLE);
			pushDiver.setVisibility(View.VISIBLE);
		}
		this.setContentView(mMenuView);
		// Width in pixels depends on density: at density 2.0, 240 dp gives 480 px.
		this.setWidth(dip2px(context, 240));
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus lets the popup take key events such as back while it is open.
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw); // 加入这一句才能点击无效区域关闭窗口
		this.setAnimationStyle(R.style.AnimTools);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Only delegates; showing keeps the base class behaviour.
		super.showAtLocation(parent, gravity, x, y);
	}

	public void closePopupWindow() {
		// Calls dismiss, so the window can be shown again later.
		this.dismiss();
	}

	// converts dp to px using the screen density, rounded to the nearest pixel
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The 0.5 makes the cast round: 1 dp at density 1.5 gives 1.5 + 0.5 = 2.0, so 2 px, where
		// plain truncation would give 1.
		return (int) (dpValue * scale + 0.5f);
	}

}

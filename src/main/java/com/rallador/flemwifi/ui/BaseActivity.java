/*
 * Base screen for the app's titled activities. onCreate builds a root layout holding an inflated
 * header bar at the top and an empty content area below it, then sets that root as the window
 * content. Subclasses must call super.onCreate before setMContentView, because the content area
 * exists only after that call. They then add their own layout with setMContentView and call
 * initView themselves. The header's left button runs onLeftClick, which finishes the activity by
 * default, and the right button runs onRightClick, which does nothing unless overridden.
 */
package com.rallador.flemwifi.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.flemwifi.R;
import com.rallador.flemwifi.utils.AppUtil;

public abstract class BaseActivity extends NoTitleBaseActivity {

    protected TextView titleText;
    protected ImageView btnLeft;
    protected ImageView btnRight;

    /**
     * Simple name of the runtime subclass, for example "AboutUsActivity" for that screen.
     */
    public String actName = getClass().getSimpleName();

    public RelativeLayout baseLayout = null;
    protected RelativeLayout titleBar = null;
    protected RelativeLayout contentLayout = null;

    public LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInflater = LayoutInflater.from(this);
        // Inflated without a parent, so its size comes from the layout params it is added with
        // below.
        titleBar = (RelativeLayout) mInflater.inflate(R.layout.layout_header, null);
        titleText = (TextView) titleBar.findViewById(R.id.title);
        btnLeft = (ImageView) titleBar.findViewById(R.id.btn_left);
        btnRight = (ImageView) titleBar.findViewById(R.id.btn_right);

        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });

        baseLayout = new RelativeLayout(this);
        baseLayout.setBackgroundResource(R.drawable.back_ground);

        contentLayout = new RelativeLayout(this);
        contentLayout.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams titleLayoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dip2px(this, 48));
        // -1 is RelativeLayout.TRUE, which pins the header to the top.
        titleLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        baseLayout.addView(titleBar, titleLayoutParam);

        android.widget.RelativeLayout.LayoutParams contentLayoutParam = new android.widget.RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutParam.addRule(RelativeLayout.BELOW, titleBar.getId());
        // Stretching to the parent's bottom lets the content fill the space left under the header.
        contentLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        baseLayout.addView(contentLayout, contentLayoutParam);
        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(-1, -1);
        // -1 by -1 means match parent in both directions, so the frame fills the window.
        setContentView(baseLayout, layoutParams);
    }

    public void setMContentView(View contentView) {
        // Any earlier content is removed, so each call replaces the screen body instead of
        // stacking views.
        contentLayout.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(contentView, params);
    }

    public void setMContentView(int resId) {
        setMContentView(mInflater.inflate(resId, null));
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setTitleSize(float size) {
        titleText.setTextSize(size);
    }

    public void setLeftDrawables(Drawable drawable) {
        btnLeft.setImageDrawable(drawable);
    }

    public void setLeftDrawables(int resId) {
        btnLeft.setImageResource(resId);
    }
    
    public void setLeftBtnVisible(int visibleOrGone) {
        btnLeft.setVisibility(visibleOrGone);
    }

    public void setRightDrawables(Drawable drawable) {
        btnRight.setImageDrawable(drawable);
    }

    public void setRightDrawables(int resId) {
        btnRight.setImageResource(resId);
    }

    public void setTitleBarBackground(int drawabeRes) {
        titleBar.setBackgroundResource(drawabeRes);
    }

    public void setTitleBarBackgroundColor(int color) {
        titleBar.setBackgroundColor(color);
    }

    public void setRightBtnVisible(int visibleOrGone) {
        btnRight.setVisibility(visibleOrGone);
    }

    /**
     * Unlike setMContentView, this goes to the parent class's setContentView and does not place
     * the layout in the content area under the header.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Default back behaviour for the header's left button; subclasses override it to do something
     * else.
     */
    public void onLeftClick() {
        finish();
    }

    public void onRightClick() {
    }

    /**
     * Empty hook. Each subclass shown calls it from its own onCreate after setting its content.
     */
    public void initView() {
    }

}

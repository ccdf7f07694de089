/*
 * Declares the setters for a pull-to-refresh loading view: texts for the pull, release, refreshing
 * and last-updated states, its loading drawable, and the typeface of its text.
 */
package com.rallador.flemwifi.sdk.widget.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 下拉和刷新的动画抽象接口
 */
public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setTextTypeface(Typeface tf);
}

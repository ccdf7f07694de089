/*
 * Shows the three visual states of a pull-to-refresh header; its owner switches between them by
 * calling pullToRefresh, releaseToRefresh and refreshing as the gesture goes on. The views come
 * from an inflated layout. The three labels are read from resources in the constructor, and the
 * ILoadingLayout setters can replace them. The constructor leaves the header in the pull state.
 */
package com.rallador.flemwifi.sdk.widget.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallador.flemwifi.sdk.R;
import com.rallador.flemwifi.sdk.widget.pulltorefresh.ILoadingLayout;

/**
 * Header of a pull-to-refresh view: an arrow and a label while pulled, a spinner while
 * refreshing. Its height is set by the owner; the content sits at the bottom.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private final ImageView mArrow;
    private final ProgressBar mProgress;
    private final TextView mText, mSubText;
    /**
     * A replaced label takes effect the next time its state method runs; the text on screen does
     * not change at once.
     */
    private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;

    public LoadingLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
        mArrow = (ImageView) findViewById(R.id.pull_to_refresh_arrow);
        mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
        mText = (TextView) findViewById(R.id.pull_to_refresh_text);
        mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
        mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
        mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        pullToRefresh();
    }

    /** Pulled less than the refresh distance. */
    public void pullToRefresh() {
        mArrow.setVisibility(View.VISIBLE);
        // Resets the half turn set by releaseToRefresh, and undoes refreshing by showing the arrow
        // and hiding the spinner.
        mArrow.setRotation(0);
        mProgress.setVisibility(View.GONE);
        mText.setText(mPullLabel);
    }

    /** Pulled far enough: letting go refreshes. */
    public void releaseToRefresh() {
        // Only rotates the arrow and changes the text; visibility stays as pullToRefresh left it.
        mArrow.setRotation(180);
        mText.setText(mReleaseLabel);
    }

    public void refreshing() {
        mArrow.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mText.setText(mRefreshingLabel);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        // An empty or null label hides the second line instead of leaving a blank row.
        mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        mSubText.setText(label);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        // The drawable replaces the arrow image, so it is what turns in the pull states.
        mArrow.setImageDrawable(drawable);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        mText.setTypeface(tf);
        mSubText.setTypeface(tf);
    }
}

/*
 * Builds a vertical LinearLayout from a header and the view that createRefreshableView supplies;
 * the header has a changing height and the view takes the rest. Touch handling is split:
 * onInterceptTouchEvent watches a gesture until it becomes a downward pull at the top, then
 * onTouchEvent sizes the header. On release, onTouchEvent either starts a refresh or closes the
 * header. mRefreshing and mPulling are the shared state, and while refreshing, touches go straight
 * to the wrapped view.
 */
package com.rallador.flemwifi.sdk.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rallador.flemwifi.sdk.R;
import com.rallador.flemwifi.sdk.widget.pulltorefresh.internal.LoadingLayout;

/**
 * Wraps a scrolling view under a header that opens when the view, scrolled to its top, is pulled
 * down. Letting go past the header's height refreshes: the header stays open and the
 * {@link OnRefreshListener} is called until {@link #onRefreshComplete()}. Pulling is off while
 * the mode is {@link Mode#DISABLED} or the view is disabled.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, DISABLED
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    // The header opens by half the distance pulled
    private static final float FRICTION = 2f;

    private final LoadingLayout mHeader;
    private final T mRefreshableView;
    /**
     * The header height in pixels is also the refresh distance after FRICTION, so with a 60px
     * header the finger must move 120px.
     */
    private final int mHeaderHeight, mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing, mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_header_height);
        mHeader = new LoadingLayout(context);
        // super.addView is used here because this class's own addView sends children into the
        // wrapped view.
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // This subclass hook runs inside this constructor, before the subclass's own field
        // initializers have run.
        mRefreshableView = createRefreshableView(context, attrs);
        // The wrapper keeps the id, so that the two do not share saved state
        mRefreshableView.setId(View.NO_ID);
        // A weight of 1 with height 0 gives the wrapped view all the height the header does not
        // take.
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Creates the wrapped view; it gets the wrapper's XML attributes. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    /** Children declared inside the wrapper in XML go into the wrapped view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Opens the header and calls the listener, as a pull would. */
    public void setRefreshing() {
        // A second call while refreshing neither reopens the header nor calls the listener again.
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        setHeaderHeight(mHeaderHeight);
        mHeader.refreshing();
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    /** Closes the header; does nothing more when not refreshing. */
    public void onRefreshComplete() {
        mRefreshing = false;
        // During a pull the header follows the finger, so it is left alone here.
        if (!mPulling) {
            setHeaderHeight(0);
            mHeader.pullToRefresh();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        // Skipping equal heights avoids a layout pass on move events that do not change the
        // height.
        if (lp.height != height) {
            lp.height = height;
            mHeader.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Nothing is intercepted while refreshing, so the wrapped view can scroll with the header
        // open.
        if (!isEnabled() || mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // A pull starts only when the wrapped view cannot scroll further up
            mPulling = ev.getY() - mDownY > mTouchSlop && !mRefreshableView.canScrollVertically(-1);
            break;
        }
        // Returning true takes the gesture from the child, and later events then come to
        // onTouchEvent.
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return false;
        }
        // A 90px pull gives a 45px header. Dragging above the down point gives 0 rather than a
        // negative height.
        int height = (int) Math.max(0, (ev.getY() - mDownY) / FRICTION);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            setHeaderHeight(height);
            if (height >= mHeaderHeight) {
                mHeader.releaseToRefresh();
            } else {
                mHeader.pullToRefresh();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mPulling = false;
            // A cancel never refreshes, even past the threshold.
            if (height >= mHeaderHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                setRefreshing();
            } else {
                onRefreshComplete();
            }
            break;
        }
        return true;
    }
}

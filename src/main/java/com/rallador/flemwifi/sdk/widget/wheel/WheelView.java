/*
 * Renders an adapter's items as a turning wheel and turns touches into item changes. Drags from
 * the GestureDetector go to doScroll directly, while flings and taps start the Scroller;
 * computeScroll turns each Scroller position into a doScroll call. When the Scroller ends, or a
 * finger lifts with none running, justify snaps to the nearest item. doScroll keeps
 * scrollingOffset within about one item by moving currentItem, and only changeItem reports changes
 * to listeners.
 */
package com.rallador.flemwifi.sdk.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.rallador.flemwifi.sdk.widget.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of adapter items. The current item sits in the middle between two lines;
 * dragging or flinging turns the wheel, which then settles on the nearest item. Tapping an item
 * reports it to the click listeners and turns the wheel to it.
 */
public class WheelView extends View {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private WheelViewAdapter viewAdapter;
    // Item views drawn last time, reused as convert views
    private View[] itemViews = new View[0];
    /**
     * itemHeight is 0 until onMeasure has seen items, and touch and drawing do nothing while it is
     * 0.
     */
    private int currentItem, itemHeight;
    private int visibleItems = 5;
    private boolean cyclic, scrolling;
    // How far the items are moved up from their rest position, in pixels
    private int scrollingOffset;
    /**
     * Holds the last Scroller y already applied, so computeScroll passes only the difference. It
     * is reset to 0 before each new Scroller run, because every run starts at 0.
     */
    private int lastScrollY;

    public WheelView(Context context) {
        super(context);
        linePaint.setColor(0xFFCCCCCC);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is positive when the finger moves up, which moves the items up.
                doScroll((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The velocity is negated so that the Scroller's y grows in the same direction as
                // doScroll's delta. The bounds are open, so a fling is never cut short.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Counts steps from the middle: with 40px items in a 200px view, a tap at y=190
                // gives round(90/40)=2, two items below the current one.
                int steps = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                int index = currentItem + steps;
                if (cyclic || index >= 0 && index < getItemsCount()) {
                    for (OnWheelClickedListener listener : clickingListeners) {
                        // The reported index is wrapped, so a tap past the end of a cyclic wheel
                        // names an item from its start.
                        listener.onItemClicked(WheelView.this, wrap(index));
                    }
                    if (steps != 0) {
                        startScrolling();
                        lastScrollY = 0;
                        // Scrolls the remaining distance, which is the steps in pixels less the
                        // offset already moved.
                        scroller.startScroll(0, 0, 0, steps * itemHeight - scrollingOffset);
                        invalidate();
                    }
                }
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // The old item views came from the previous adapter, so they are not offered as convert
        // views.
        itemViews = new View[0];
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Shows the item at once; a cyclic wheel wraps the index, others keep it within the items.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        scrollingOffset = 0;
        changeItem(index);
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int wrap(int index) {
        int count = getItemsCount();
        // For 24 items on a cyclic wheel, -1 gives 23 and 25 gives 1; the double modulo keeps
        // negatives positive. A non-cyclic wheel clamps -1 to 0.
        return cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
    }

    private void changeItem(int index) {
        // With no items there is nothing to wrap to, and the modulo would divide by zero.
        if (getItemsCount() == 0) {
            return;
        }
        index = wrap(index);
        // Listeners get the old and new index after currentItem already holds the new one.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /** Moves the items up by delta pixels, changing the current item every item height. */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        // Integer division drops partial items, so with 40px items an offset of 95 moves two items
        // on and leaves 15.
        int target = currentItem + scrollingOffset / itemHeight;
        if (!cyclic) {
            target = Math.max(0, Math.min(target, getItemsCount() - 1));
        }
        scrollingOffset -= (target - currentItem) * itemHeight;
        // A wheel that is not cyclic stops at its first and last items
        if (!cyclic && (target == 0 && scrollingOffset < 0 || target == getItemsCount() - 1 && scrollingOffset > 0)) {
            scrollingOffset = 0;
        }
        changeItem(target);
        invalidate();
    }

    /** Turns the wheel to the nearest item, or ends the scrolling when it is there. */
    private void justify() {
        int offset = scrollingOffset;
        if (Math.abs(offset) > itemHeight / 2) {
            // With 40px items, an offset of 25 becomes -15 and aims at the next item, while 15
            // stays as it is and aims back at this one.
            offset -= offset > 0 ? itemHeight : -itemHeight;
        }
        if (offset != 0) {
            lastScrollY = 0;
            // The snap runs through the Scroller, so computeScroll calls justify again when it
            // ends, and that call finishes the scrolling.
            scroller.startScroll(0, 0, 0, -offset);
            invalidate();
        } else if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) {
            return;
        }
        scroller.computeScrollOffset();
        int y = scroller.getCurrY();
        doScroll(y - lastScrollY);
        lastScrollY = y;
        if (scroller.isFinished()) {
            justify();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemHeight == 0 || getItemsCount() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Stops scrolling parents from taking the gesture once the wheel is touched.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        // This runs only when no fling has started; a fling ends in computeScroll, which calls
        // justify at that point.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (getItemsCount() > 0) {
            // Item 0 is measured without constraints, and its height is used for every item, so
            // all items are expected to share one height.
            View sample = viewAdapter.getItem(0, null, null);
            sample.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            itemHeight = sample.getMeasuredHeight();
            width = sample.getMeasuredWidth();
        }
        // Asks for visibleItems item heights, so 3 items of 40px ask for 120px.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        // One more item on each side, shown while the wheel turns
        int half = visibleItems / 2 + 1;
        // With 3 visible items half is 2, so five views are kept.
        if (itemViews.length != 2 * half + 1) {
            itemViews = new View[2 * half + 1];
        }
        int width = getWidth(), top = getHeight() / 2 - itemHeight / 2;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            // A non-cyclic wheel leaves empty rows past its ends.
            if (!cyclic && (index < 0 || index >= count)) {
                continue;
            }
            View view = viewAdapter.getItem(wrap(index), itemViews[i + half], null);
            itemViews[i + half] = view;
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);
            canvas.save();
            // Item i is drawn i item heights from the middle slot and moved up by scrollingOffset
            // as the wheel turns.
            canvas.translate(0, top + i * itemHeight - scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // The two lines frame the middle slot, where currentItem rests.
        canvas.drawLine(0, top, width, top, linePaint);
        canvas.drawLine(0, top + itemHeight, width, top + itemHeight, linePaint);
    }
}

/*
 * Adds drag-to-reorder to ListView by intercepting a down press that lands on a visible row handle
 * and then handling the rest of the gesture itself. startDrag snapshots the row into mFloatBitmap
 * and records where it was grabbed. onTouchEvent moves that picture and auto-scrolls near the
 * edges, and on release positionAt maps the finger's y to a target. mFrom is the drag-in-progress
 * flag that the touch methods share, and dispatchDraw paints the floating picture over the
 * children.
 */
package com.rallador.flemwifi.sdk.widget.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.rallador.flemwifi.sdk.R;

/**
 * A ListView whose rows can be dragged to a new place by their handle view (id mDragImage, when
 * visible). While dragging, a picture of the row follows the finger; on release the
 * {@link DropListener} gets the old and new adapter positions (header views not counted).
 * Dragging is off until {@link #setDragEnabled(boolean)} turns it on.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private final Paint mFloatPaint = new Paint();
    private DropListener mDropListener;
    private boolean mDragEnabled;
    // Adapter position of the dragged row, -1 when no drag is going on
    private int mFrom = -1;
    private Bitmap mFloatBitmap;
    /**
     * mFloatTop is the picture's top in list coordinates. mTouchOffset is the finger's distance
     * below that top, kept so the row does not jump to the finger when it moves.
     */
    private int mFloatTop, mTouchOffset;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFloatPaint.setAlpha(0xB0);
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragEnabled && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        // Header rows, and points outside any row, never start a drag.
        if (position == INVALID_POSITION || position < getHeaderViewsCount()) {
            return false;
        }
        // pointToPosition counts from the start of the adapter, while child indexes count from the
        // first visible row, hence the subtraction.
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row.findViewById(R.id.mDragImage);
        if (handle == null || !handle.isShown()) {
            return false;
        }
        Rect r = new Rect();
        handle.getDrawingRect(r);
        // The handle's rect is in its own coordinates; mapping it into the list's coordinates lets
        // it be tested against the touch point.
        offsetDescendantRectToMyCoords(handle, r);
        if (!r.contains(x, y)) {
            return false;
        }
        mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mFloatBitmap));
        mFloatTop = row.getTop();
        mTouchOffset = y - mFloatTop;
        mFrom = position - getHeaderViewsCount();
        // Keeps a pull-to-refresh parent from taking the drag
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without an active drag the list scrolls and takes clicks as usual.
        if (mFrom < 0) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            mFloatTop = y - mTouchOffset;
            // Scrolls the list while the finger is near its top or bottom edge
            if (y < getHeight() / 6) {
                // For a 600px list, a move above y=100 or below y=500 scrolls by 60px over 100ms.
                smoothScrollBy(-getHeight() / 10, 100);
            } else if (y > getHeight() * 5 / 6) {
                smoothScrollBy(getHeight() / 10, 100);
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            int to = positionAt(y);
            // Dropping a row back on its own place reports nothing.
            if (mDropListener != null && to != mFrom) {
                mDropListener.drop(mFrom, to);
            }
            // fall through
        case MotionEvent.ACTION_CANCEL:
            // Clearing mFrom and the bitmap ends the drag, so later events go back to ListView and
            // dispatchDraw stops drawing the picture.
            mFrom = -1;
            mFloatBitmap = null;
            invalidate();
            break;
        }
        return true;
    }

    /** Adapter position of the row under y, kept within the adapter's items. */
    private int positionAt(int y) {
        int i = 0;
        // Walks the visible children until one's bottom reaches y. The last child is the fallback,
        // so a finger below all rows picks the last visible one.
        while (i < getChildCount() - 1 && getChildAt(i).getBottom() < y) {
            i++;
        }
        int position = getFirstVisiblePosition() + i - getHeaderViewsCount();
        int last = getCount() - getHeaderViewsCount() - getFooterViewsCount() - 1;
        // Clamping turns a drop above the first row into 0 and one past the end into the last
        // item. With no items, last is -1 and the result is 0.
        return Math.max(0, Math.min(position, last));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFloatBitmap != null) {
            // This is drawn after the children so the picture sits above them, always at x 0.
            canvas.drawBitmap(mFloatBitmap, 0, mFloatTop, mFloatPaint);
        }
    }
}

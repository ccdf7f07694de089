/*
 * Draws one Line as a polyline with, for each point, a dot, a value label and an optional x label;
 * it can also shade the area under the line and draw a vertical marker. The setters store the
 * range, unit, marker and fill settings and then invalidate, so each change shows on the next
 * onDraw. onDraw does all the work in a single pass over the points. onMeasure and setLayoutParams
 * together let a parent fix the graph's width through its layout params.
 */
package com.rallador.flemwifi.sdk.widget.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A line chart of one {@link Line}. Point i sits in the middle of slot x (the width is split
 * into one slot per point); values from the Y range map onto the height between a 20dp band at
 * the top (value labels) and a 20dp band at the bottom (x labels), so 0 is drawn on the bottom
 * band's edge. There is no Y axis: the energy pages show their scale beside the graph.
 */
public class LineGraph extends View {

    private static final int LINE_COLOR = 0xFF2EB872;
    private static final int TEXT_COLOR = 0xFF888888;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private Line mLine;
    /**
     * These are both 0 until setRangeY is called, which draws every point on the bottom edge.
     */
    private float mMinY, mMaxY;
    private String mUnit = "";
    private int mSubValue = -1;
    private int mLineToFill = -1;

    public LineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
    }

    public void setRangeY(float min, float max) {
        mMinY = min;
        mMaxY = max;
        invalidate();
    }

    /** Unit written after each value label. */
    public void setUnit(String unit) {
        mUnit = unit == null ? "" : unit;
        invalidate();
    }

    /** Index of the point marked as a period boundary by a vertical line; -1 for none. */
    public void setSubValue(int index) {
        mSubValue = index;
        invalidate();
    }

    /** Index of the line whose area is filled; the graph holds one line, so only 0 fills. */
    public void setLineToFill(int index) {
        mLineToFill = index;
        invalidate();
    }

    /**
     * Shows the line in place of the one shown before: the energy pages add a new line each time
     * they redraw.
     */
    public void addLine(Line line) {
        mLine = line;
        invalidate();
    }

    /**
     * Takes the width that the energy pages set: their HorizontalScrollView measures it UNSPECIFIED,
     * which View's default turns into 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getLayoutParams().width;
        // A positive layout width is forced as EXACTLY. MATCH_PARENT and WRAP_CONTENT are negative
        // constants, so they fall through to the parent's spec.
        super.onMeasure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : widthMeasureSpec,
                heightMeasureSpec);
    }

    /**
     * Lays the graph out at once at a width that a page sets, so that the page's scroll to the newest
     * points right after it (HorizontalScrollView.scrollTo) is measured against the new width.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width > 0) {
            // The current left, top and bottom are kept; only the right edge moves.
            layout(getLeft(), getTop(), getLeft() + params.width, getBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLine == null || mLine.getPoints().isEmpty()) {
            return;
        }
        List<LinePoint> points = mLine.getPoints();
        float band = 20 * mDensity;
        float top = getPaddingTop() + band;
        float bottom = getHeight() - getPaddingBottom() - band;
        // With 300px of width and 6 points, each slot is 50px, so point x=0 sits at 25px and x=5
        // at 275px past the left padding.
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) points.size();
        float range = mMaxY - mMinY;
        Path line = new Path();
        float firstX = 0, lastX = 0;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        for (int i = 0; i < points.size(); i++) {
            LinePoint p = points.get(i);
            float x = getPaddingLeft() + (p.getX() + 0.5f) * slot;
            // An empty range (all values 0) draws every point on the bottom.
            float y = range > 0 ? bottom - (p.getY() - mMinY) / range * (bottom - top) : bottom;
            if (i == 0) {
                line.moveTo(x, y);
                firstX = x;
            } else {
                line.lineTo(x, y);
            }
            lastX = x;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(TEXT_COLOR);
            if (p.getName() != null) {
                // The x label's baseline is 6dp above the view's bottom edge, less the padding.
                canvas.drawText(p.getName(), x, bottom + band - 6 * mDensity, mPaint);
            }
            // Zero values get no label, so an empty slot shows only its dot.
            if (p.getY() != 0) {
                // Uses two decimals in the default locale, so 3.5 prints as 3.50, or with the
                // locale's decimal mark, followed by the unit.
                canvas.drawText(String.format("%.2f", p.getY()) + mUnit, x, y - 6 * mDensity, mPaint);
            }
            if (i == mSubValue) {
                mPaint.setStrokeWidth(1 * mDensity);
                // The marker is drawn in the text colour and FILL style left over from the labels.
                canvas.drawLine(x, top, x, bottom, mPaint);
            }
            mPaint.setColor(LINE_COLOR);
            canvas.drawCircle(x, y, 3 * mDensity, mPaint);
        }
        if (mLineToFill == 0) {
            // The fill copies the line path and closes it down to the bottom edge under the last
            // and first points.
            Path fill = new Path(line);
            fill.lineTo(lastX, bottom);
            fill.lineTo(firstX, bottom);
            fill.close();
            // The AND keeps the RGB and sets alpha to 0x40, giving a light shade of the line
            // colour.
            mPaint.setColor(LINE_COLOR & 0x40FFFFFF);
            canvas.drawPath(fill, mPaint);
        }
        // The stroke goes last so it lies over the fill and the dots.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * mDensity);
        mPaint.setColor(LINE_COLOR);
        canvas.drawPath(line, mPaint);
    }
}

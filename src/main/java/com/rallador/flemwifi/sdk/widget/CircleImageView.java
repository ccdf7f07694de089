/*
 * Clips the inherited ImageView drawing to a circle. onSizeChanged rebuilds the circular Path
 * whenever the size changes, and onDraw applies it as a clip around the normal drawing.
 */
package com.rallador.flemwifi.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image clipped to the largest circle inside its padding.
 */
public class CircleImageView extends ImageView {

    private final Path mClip = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float left = getPaddingLeft(), top = getPaddingTop();
        // For a 100x60 view with no padding, the circle is centred at (50, 30) with radius 30,
        // half the smaller side.
        float width = w - left - getPaddingRight(), height = h - top - getPaddingBottom();
        mClip.reset();
        mClip.addCircle(left + width / 2, top + height / 2, Math.min(width, height) / 2, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the clip from reaching anything drawn on this canvas afterwards.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}

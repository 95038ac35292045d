/*
 * Draws a grey track arc and, over it, an amber arc plus a filled dot that show how far progress
 * has moved through max. setMax and setProgress only store the value and call invalidate, and
 * onDraw rebuilds all geometry from the current size and padding on every pass, so new values and
 * size changes need no other call.
 */
package com.info.weather.forecast.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sunrise-to-sunset arc: a half circle from the left (sunrise) over the top to the right
 * (sunset), its passed part drawn solid up to a sun dot at the progress point.
 */
public class CirSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int max = 100;
    private int progress;

    public CirSeekBar(Context context) {
        this(context, null);
    }

    public CirSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(1.5f * density);
        trackPaint.setColor(0x80FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(2.5f * density);
        progressPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
        sunPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dot's radius is taken off the left, right and top, so a dot at either end or at the
        // top stays inside the padded area and is not clipped.
        float sunRadius = 5f * getResources().getDisplayMetrics().density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * sunRadius;
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - sunRadius;
        // The arc's radius is the smaller of half the width and the full height, so the half
        // circle fits both ways; for example, a 300 by 100 px area gives a radius of 100.
        float radius = Math.min(width / 2f, height);
        // A view with no room left draws nothing, not even the track.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + sunRadius + width / 2f;
        float cy = getPaddingTop() + sunRadius + radius;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, 180f, 180f, false, trackPaint);
        // Progress is turned into a fraction clamped to 0..1, and a max of zero or below gives 0
        // instead of a division by zero; for example, progress 25 of 100 gives 0.25, so the amber
        // arc sweeps 45 degrees from the left end.
        float fraction = max <= 0 ? 0f : Math.max(0f, Math.min(1f, progress / (float) max));
        canvas.drawArc(arcRect, 180f, 180f * fraction, false, progressPaint);
        // Canvas angles grow clockwise from three o'clock, with y pointing down, so 180 is the
        // left end and 270 the top; at fraction 0.25 the angle is 225 degrees, and cos and sin are
        // both about -0.707, which puts the dot up and to the left of the centre.
        double angle = Math.toRadians(180f + 180f * fraction);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), sunRadius, sunPaint);
    }
}

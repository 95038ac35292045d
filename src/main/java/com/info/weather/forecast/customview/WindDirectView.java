/*
 * Draws a wind dial: a stroked ring with four edge ticks, plus a needle through the centre whose
 * angle comes from setDegree. The needle spans the full diameter, with an arrowhead at the end
 * opposite the bearing. Sizes are read from resources once in init. onDraw recomputes all geometry
 * from the current width and height on every pass.
 */
package com.info.weather.forecast.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WindDirectView extends View {
    private float strokeWidth;
    private Paint circlePaint;
    private Paint needlePaint;

    private double direction;
    private double arrowAngle;
    private int tickLength;
    private int arrowLength;

    public WindDirectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // One stroke width serves the circle, the ticks and the needle, and it also shrinks the
        // radius in onDraw.
        strokeWidth = context.getResources().getDimensionPixelSize(2131166458);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(Color.parseColor("#40ffffff"));
        circlePaint.setStyle(Paint.Style.STROKE);

        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setStrokeWidth(strokeWidth);
        needlePaint.setColor(Color.parseColor("#ffffff"));

        tickLength = context.getResources().getDimensionPixelSize(2131166151);
        // Arrowhead wings are as long as the ticks, and each wing sits 30 degrees off the needle.
        arrowLength = tickLength;
        arrowAngle = Math.toRadians(30);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth();
        float y = getHeight();
        float centerX = x / 2f;
        float centerY = y / 2f;
        float radius;

        // Radius is the smaller half-dimension minus half the stroke, so the ring stays inside the
        // view. For 200x100 px, the centre is (100,50) and the radius is 50 minus half the stroke.
        if (centerY > centerX)
            radius = centerX - strokeWidth / 2;
        else
            radius = centerY - strokeWidth / 2;

        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        // Ticks start at the view's top, bottom, right and left edges and point inward along the
        // centre lines.
        canvas.drawLine(centerX, 0f, centerX, tickLength, circlePaint);
        canvas.drawLine(centerX, y, centerX, y - tickLength, circlePaint);
        canvas.drawLine(x, centerY, x - tickLength, centerY, circlePaint);
        canvas.drawLine(0f, centerY, tickLength, centerY, circlePaint);

        // Bearing 0 puts this point straight above the centre, and it moves clockwise as degrees
        // grow, because y subtracts cos on a downward-growing axis.
        float xp = (float) (centerX + (radius * Math.sin(this.direction)));
        float yp = (float) (centerY - (radius * Math.cos(this.direction)));

        // The other needle end is this point mirrored through the centre.
        float handX_minus = centerX - (xp - centerX);
        float handX_plus = xp;

        float handY_minus = centerY - yp + centerY;
        float handY_plus = yp;
        canvas.drawLine(handX_plus,handY_plus ,handX_minus , handY_minus, needlePaint);

        double angle = this.direction;

        // Wings start at the mirrored end and lean back toward the centre at angle minus and plus
        // arrowAngle. For 90 degrees, the tip is at (centerX - radius, centerY), and the wings end
        // at x + 0.87 arrowLength, with y at -0.5 and +0.5 arrowLength.
        float arrow1x = (float) (handX_minus + (arrowLength * Math.sin(angle - arrowAngle)));
        float arrow1y = (float) (handY_minus - (arrowLength * Math.cos(angle - arrowAngle)));
        float arrow2x = (float) (handX_minus + (arrowLength * Math.sin(angle + arrowAngle)));
        float arrow2y = (float) (handY_minus - (arrowLength * Math.cos(angle + arrowAngle)));

        canvas.drawLine(handX_minus, handY_minus, arrow1x, arrow1y, needlePaint);
        canvas.drawLine(handX_minus, handY_minus, arrow2x,arrow2y , needlePaint);
    }

    public void setDegree(double degrees) {
        // Stored in radians because onDraw feeds it straight to sin and cos.
        this.direction = Math.toRadians(degrees);
    }
}

/*
 * Draws one filled red dot, radius 1 pixel, at a point set from outside, and draws nothing until a
 * point has been given.
 */
package com.daldetia.theride.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class CustomView extends View {

    private Point aPoint;

    public void setaPoint(Point aPoint) {
        this.aPoint = aPoint;
        // Schedules onDraw so the new point appears.
        invalidate();
    }

    public CustomView(Context context) {
        super(context);
    }

    public CustomView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A null point leaves the view blank.
        if (aPoint != null) {
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(aPoint.x, aPoint.y, 1, paint);
        }
    }

}

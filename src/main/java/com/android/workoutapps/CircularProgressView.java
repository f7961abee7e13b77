/*
 * Draws a progress ring: onDraw strokes a full 360-degree track circle, then an arc that starts at
 * -90 degrees (twelve o'clock) and sweeps clockwise 360 × progress degrees. Both paints get the
 * same stroke width and round caps in init. The two setters only store state and call invalidate,
 * so the next onDraw uses them.
 */
package com.android.workoutapps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom view: a ring track with an arc over it, drawn clockwise from the top for progress 0 to 1
 * in the ring colour.
 */
public class CircularProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress = 0f;

    public CircularProgressView(Context context) {
        super(context);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The 12 dp stroke is converted to pixels, so at density 2 the stroke is 24 px.
        float stroke = 12f * getResources().getDisplayMetrics().density;
        for (Paint p : new Paint[]{trackPaint, ringPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(stroke);
            p.setStrokeCap(Paint.Cap.ROUND);
        }
        trackPaint.setColor(Color.parseColor("#2A2A2A"));
        ringPaint.setColor(Color.parseColor("#D4FF3D"));
    }

    public void setRingColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        // Progress is stored as given, so a value above 1 sweeps past a full circle.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps it inside the view bounds: with a 24 px stroke on a
        // 100 px view, the oval spans 12 to 88.
        float inset = trackPaint.getStrokeWidth() / 2f;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0f, 360f, false, trackPaint);
        canvas.drawArc(oval, -90f, 360f * progress, false, ringPaint);
    }
}

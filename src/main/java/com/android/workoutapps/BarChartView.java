package com.android.workoutapps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom view: simple bar chart with one labelled bar per value.
 * Values passed in via setData — bars are scaled against the highest value.
 */
public class BarChartView extends View {

    /**
     * The defaults are seven zero values with matching weekday labels. onDraw reads labels[i] for
     * every value index, so setData callers must pass labels at least as long as values.
     */
    private float[] values = {0f, 0f, 0f, 0f, 0f, 0f, 0f};
    private String[] labels = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private int barColor = Color.parseColor("#FF8A00");

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();

    public BarChartView(Context context) {
        super(context);
        init();
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;

        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(barColor);

        labelPaint.setColor(Color.parseColor("#9A9A9A"));
        labelPaint.setTextSize(11f * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(float[] values, String[] labels, int barColor) {
        this.values = values;
        this.labels = labels;
        this.barColor = barColor;
        barPaint.setColor(barColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values == null || values.length == 0) return;

        float density = getResources().getDisplayMetrics().density;
        float labelSpace = 20f * density;      // Reserve space at bottom for labels
        float chartHeight = getHeight() - labelSpace;
        float chartWidth = getWidth();

        // Find max for scaling — at least 1 to avoid division by zero
        float max = 1f;
        for (float v : values) max = Math.max(max, v);
        // For example, a highest value of 50 gives a max of 60, so the tallest bar fills 50/60,
        // about 83% of the chart height. If all values are below 1, the scale is 1.2.
        max = max * 1.2f;   // Add 20% headroom above highest bar

        int n = values.length;
        // Each value gets an equal slot, with the bar at 35% of the slot. For example, 700 px
        // across 7 values gives 100 px slots and 35 px bars.
        float slotWidth = chartWidth / n;
        float barWidth = slotWidth * 0.35f;
        // A corner radius of half the bar width gives fully rounded bar ends.
        float corner = barWidth / 2f;

        for (int i = 0; i < n; i++) {
            float barHeight = (values[i] / max) * chartHeight;
            // Minimum visible bar for small positive values; other short bars are dropped
            if (barHeight < 4f * density) {
                // Zero and negative values compute below the minimum and end up at height 0, so
                // they draw nothing.
                barHeight = values[i] > 0 ? 4f * density : 0;
            }

            float centerX = slotWidth * i + slotWidth / 2f;
            float top = chartHeight - barHeight;
            barRect.set(centerX - barWidth / 2f, top, centerX + barWidth / 2f, chartHeight);
            canvas.drawRoundRect(barRect, corner, corner, barPaint);

            // Label under each bar
            canvas.drawText(labels[i], centerX, getHeight() - 2f * density, labelPaint);
        }
    }
}

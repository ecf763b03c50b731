/*
 * Draws a circular progress ring: a light grey full circle with a green arc over it that starts at
 * the top and runs clockwise. The setters store a value and post a redraw, so they may be called
 * from any thread.
 */
package com.dravelin.ivs.easy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条
 */
public class RoundProgressBarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int maxProgress = 100;

    public RoundProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke scales with the view, at one thirtieth of the shorter side but never under 4
        // px; a 300 px square gets 10 px, and the oval is inset by half of that so the stroke
        // stays inside the bounds.
        float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 30f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x43, 0xA0, 0x47));
        // Progress above the maximum is capped; for example, 25 of 100 sweeps 90 degrees.
        // maxProgress must be non-zero.
        canvas.drawArc(oval, -90, 360f * Math.min(progress, maxProgress) / maxProgress, false, paint);
    }
}

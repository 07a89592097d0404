/*
 * Draws a stroked arc whose sweep follows the progress value, plus an optional centred percentage
 * label sized to the ring. Only setProgress calls invalidate, so changes from the other setters
 * appear on the next redraw.
 */
package com.ixdavio.statussaver.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a progress of 0-100 as an arc clockwise from the top, with the percentage in the centre
 * when showProgressText is on.
 */
public class CircularProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean showText = true;
    private int progress;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgressWidth(int width) {
        paint.setStrokeWidth(width);
    }

    public void setProgressColor(int color) {
        paint.setColor(color);
        textPaint.setColor(color);
    }

    public void useRoundedCorners(boolean rounded) {
        paint.setStrokeCap(rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
    }

    public void showProgressText(boolean show) {
        showText = show;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The stroke is centred on the circle, so half its width is kept inside the view.
        float r = Math.min(cx, cy) - paint.getStrokeWidth() / 2;
        rect.set(cx - r, cy - r, cx + r, cy + r);
        // An angle of -90 starts at twelve o'clock, and the sweep is computed in float, so 25
        // gives 90 degrees; values outside 0-100 are not clamped.
        canvas.drawArc(rect, -90, 360f * progress / 100, false, paint);
        if (showText) {
            textPaint.setTextSize(r / 2);
            // Moving the baseline down by half of ascent (negative) plus descent centres the
            // glyphs on cy; the text size is half the radius.
            canvas.drawText(progress + "%", cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}

/*
 * Holds zoom and pan in one Matrix and applies it around the drawee's own drawing in onDraw.
 * Pinches and zoomTo calls rescale about a focus point, one-finger moves translate while zoomed,
 * and keepInside then shifts the content so no gap shows at an edge. An optional tap detector sees
 * each event before the scale detector does.
 */
package com.ixdavio.statussaver.views.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeView;

/**
 * A DraweeView that zooms with two fingers (1x to 4x) and pans with one while zoomed; the
 * zoomed content always covers the view.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;
    private boolean allowTouchInterception;
    private float scale = 1f;
    private float lastX, lastY;

    public ZoomableDraweeView(Context context) {
        super(context);
        init();
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build());
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous event, so multiplying by the
                // current scale gives the absolute target.
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setAllowTouchInterceptionWhileZoomed(boolean allow) {
        allowTouchInterception = allow;
    }

    // The detector also takes the listener as its OnDoubleTapListener, since
    // SimpleOnGestureListener implements it.
    public void setTapListener(GestureDetector.SimpleOnGestureListener listener) {
        tapDetector = new GestureDetector(getContext(), listener);
    }

    public float getScaleFactor() {
        return scale;
    }

    public void zoomTo(float newScale, float focusX, float focusY) {
        newScale = Math.max(1f, Math.min(newScale, MAX_SCALE));
        // The matrix already holds the old scale, so only the ratio is applied; going from 2 to 3
        // posts 1.5 about the focus.
        matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        // At 1x the content fits exactly, so a reset discards leftover translation and float
        // drift.
        if (scale == 1f) {
            matrix.reset();
        } else {
            keepInside();
        }
        invalidate();
    }

    private void keepInside() {
        rect.set(0, 0, getWidth(), getHeight());
        matrix.mapRect(rect);
        // Mapping the view bounds gives the content rect. A left edge inside the view is pulled
        // back to 0, otherwise a right edge short of the width is pushed out; left 20 gives dx
        // -20, and right 1000 in a 1080 view gives dx 80.
        float dx = rect.left > 0 ? -rect.left : Math.max(0, getWidth() - rect.right);
        float dy = rect.top > 0 ? -rect.top : Math.max(0, getHeight() - rect.bottom);
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (tapDetector != null) {
            tapDetector.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && scale > 1f) {
            // lastX and lastY come from the previous event, so this moves the content by the
            // finger's travel since then.
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            keepInside();
            invalidate();
        }
        // When a finger of two lifts, the pan goes on from the finger that stays down.
        int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(index);
        lastY = event.getY(index);
        // While zoomed, the parent is kept from taking the drag unless interception was allowed.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f && !allowTouchInterception);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}

package com.ixdavio.statussaver.views.zoom;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A double tap zooms the view to 2x at the tap point, or back to 1x when it is zoomed.
 */
public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ZoomableDraweeView view;

    public DoubleTapGestureListener(ZoomableDraweeView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Any zoom above 1x resets, so a double tap at 3x goes to 1x, not 2x.
        view.zoomTo(view.getScaleFactor() > 1f ? 1f : 2f, e.getX(), e.getY());
        return true;
    }
}

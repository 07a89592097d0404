/*
 * Lets a cell take the shape of its media: setRatio stores the ratio and requests layout, and
 * onMeasure replaces the height after the normal measure.
 */
package com.ixdavio.statussaver.views;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A SimpleDraweeView whose height is its measured width times the ratio set (height / width).
 */
public class DynamicHeightImageView extends SimpleDraweeView {
    private float ratio;

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The default ratio of 0 keeps the superclass height; a width of 300 at ratio 1.5 gives
        // 450.
        if (ratio > 0) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * ratio));
        }
    }
}

/*
 * Moves the current page and the page turned to by the same offset, so they stay edge to edge.
 * Going forward, the next page follows at the current page's right edge; going back, the previous
 * page leads at its left edge.
 */
package com.jalbenex.realbird.reader.core.animation;

import android.graphics.Canvas;
import android.view.View;

import com.jalbenex.realbird.reader.core.animation.abs.HorizonAnimation;

/**
 * 平移：两页并排随手指移动
 */
public class SlideAnimation extends HorizonAnimation {

    public SlideAnimation(int w, int h, View view, OnPageChangeListener listener) {
        super(w, h, view, listener);
    }

    @Override
    protected void drawMove(Canvas canvas) {
        float dx = getOffset();
        if (direction == Direction.NEXT) {
            canvas.drawBitmap(curBitmap, dx, 0, null);
            canvas.drawBitmap(nextBitmap, dx + viewWidth, 0, null);
        } else {
            canvas.drawBitmap(nextBitmap, dx - viewWidth, 0, null);
            canvas.drawBitmap(curBitmap, dx, 0, null);
        }
    }
}

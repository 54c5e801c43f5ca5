/*
 * Skips the motion: a turn finishes as soon as it starts, and during a drag the page turned to is
 * shown in full.
 */
package com.jalbenex.realbird.reader.core.animation;

import android.graphics.Canvas;
import android.view.View;

import com.jalbenex.realbird.reader.core.animation.abs.HorizonAnimation;

/**
 * 无动画：新页面立即出现
 */
public class NoneAnimation extends HorizonAnimation {

    public NoneAnimation(int w, int h, View view, OnPageChangeListener listener) {
        super(w, h, view, listener);
    }

    @Override
    public void startAnimation() {
        // finishAnimation still honours a cancelled drag, so the loader and the bitmaps go back to
        // the original page.
        finishAnimation();
    }

    @Override
    protected void drawMove(Canvas canvas) {
        canvas.drawBitmap(nextBitmap, 0, 0, null);
    }
}

/*
 * Draws one frame of a cover turn from the offset the base class derives from the touch point.
 */
package com.jalbenex.realbird.reader.core.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.jalbenex.realbird.reader.core.animation.abs.HorizonAnimation;

/**
 * 覆盖：上层页面移开（或盖上），下层页面不动，边缘带一道阴影
 */
public class CoverAnimation extends HorizonAnimation {

    private Paint shadowPaint = new Paint();

    public CoverAnimation(int w, int h, View view, OnPageChangeListener listener) {
        super(w, h, view, listener);
        shadowPaint.setColor(0x40000000);
    }

    @Override
    protected void drawMove(Canvas canvas) {
        float dx = getOffset();
        float edge;
        // When turning forward, the next page lies still and the current page slides left by dx,
        // from 0 down to -viewWidth. When turning back, the previous page in nextBitmap slides in
        // from the left over the still current page. In both cases the 8 px shadow strip sits at
        // the right edge of the moving page.
        if (direction == Direction.NEXT) {
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            canvas.drawBitmap(curBitmap, dx, 0, null);
            edge = dx + viewWidth;
        } else {
            canvas.drawBitmap(curBitmap, 0, 0, null);
            canvas.drawBitmap(nextBitmap, dx - viewWidth, 0, null);
            edge = dx;
        }
        canvas.drawRect(edge, 0, edge + 8, viewHeight, shadowPaint);
    }
}

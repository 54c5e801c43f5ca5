/*
 * Draws a page curl from the offset the base class gives. The page corner is carried to a point
 * derived from the offset, and the fold line is the perpendicular bisector between that point and
 * the corner. The page underneath fills the half-plane on the corner's side, and the top page
 * fills the rest. A reflection across the fold then draws the flap, darkened, over the top page.
 */
package com.jalbenex.realbird.reader.core.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.view.View;

import com.jalbenex.realbird.reader.core.animation.abs.HorizonAnimation;

/**
 * 仿真：从右侧角上卷起页面。折线是触摸点与页角连线的中垂线，折线外侧露出下层页面，
 * 折起的部分以折线为轴镜像画出（页背）。
 */
public class SimulationAnimation extends HorizonAnimation {

    private Path foldPath = new Path();
    private Matrix matrix = new Matrix();
    private float[] values = new float[9];
    private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimulationAnimation(int w, int h, View view, OnPageChangeListener listener) {
        super(w, h, view, listener);
        shadowPaint.setColor(0x60000000);
        shadowPaint.setStrokeWidth(4);
        // The last matrix entry is set once and never changed, so setValues always builds an
        // affine matrix and only the first six entries are rewritten per frame.
        values[8] = 1;
    }

    @Override
    protected void drawMove(Canvas canvas) {
        // dx from 0 (page flat) to -viewWidth (page turned away). Turning back runs the same curl
        // in reverse with the previous page on top.
        float dx = getOffset();
        Bitmap top = curBitmap;
        Bitmap under = nextBitmap;
        // Turning back maps dx from 0..viewWidth onto -viewWidth..0, and the previous page becomes
        // the one that curls.
        if (direction == Direction.PREV) {
            dx -= viewWidth;
            top = nextBitmap;
            under = curBitmap;
        }
        float cornerX = viewWidth;
        // The corner nearest the first touch curls: the top-right corner if the touch began in the
        // upper half, the bottom-right otherwise.
        float cornerY = startY < viewHeight / 2f ? 0 : viewHeight;
        // The corner lifts on the way and lies flat again at both ends.
        float lift = -dx * (1 + dx / viewWidth) * 0.4f;
        // The corner is carried to x = viewWidth + 2 dx, so at dx -viewWidth the fold midpoint
        // sits at x 0 and the whole page is folded over. For example, with viewWidth 1000 and dx
        // -500, lift = 500 * 0.5 * 0.4 = 100 and tx = 0.
        float tx = viewWidth + 2 * dx;
        float ty = cornerY == 0 ? lift : viewHeight - lift;

        float len = (float) Math.hypot(cornerX - tx, cornerY - ty);
        // A carried point still on the corner means there is no fold, so the top page is drawn
        // flat.
        if (len < 1) {
            canvas.drawBitmap(top, 0, 0, null);
            return;
        }
        // n: unit normal of the fold line towards the corner; u: along the fold line
        float nx = (cornerX - tx) / len;
        float ny = (cornerY - ty) / len;
        float mx = (tx + cornerX) / 2;
        float my = (ty + cornerY) / 2;
        // This half-length is far longer than the view's diagonal, so the rectangle from the fold
        // line towards the corner covers the whole half-plane inside the view.
        float l = 2 * (viewWidth + viewHeight);
        foldPath.reset();
        foldPath.moveTo(mx - ny * l, my + nx * l);
        foldPath.lineTo(mx + ny * l, my - nx * l);
        foldPath.lineTo(mx + ny * l + nx * l, my - nx * l + ny * l);
        foldPath.lineTo(mx - ny * l + nx * l, my + nx * l + ny * l);
        foldPath.close();

        // 下层页面：折线外侧
        canvas.save();
        canvas.clipPath(foldPath);
        canvas.drawBitmap(under, 0, 0, null);
        canvas.restore();

        // 上层页面：折线内侧，再画折起的页背（镜像并压暗）
        canvas.save();
        // The clip is set before the matrix, so it stays in view coordinates and limits the
        // reflected flap to the side away from the corner.
        canvas.clipPath(foldPath, Region.Op.DIFFERENCE);
        canvas.drawBitmap(top, 0, 0, null);
        // The reflection across the line n·p = n·m is p' = (I - 2 n nᵀ) p + 2 (n·m) n, written row
        // by row into the matrix.
        float k = 2 * (mx * nx + my * ny);
        values[0] = 1 - 2 * nx * nx;
        values[1] = -2 * nx * ny;
        values[2] = k * nx;
        values[3] = -2 * nx * ny;
        values[4] = 1 - 2 * ny * ny;
        values[5] = k * ny;
        matrix.setValues(values);
        canvas.concat(matrix);
        // This clip is in the reflected coordinates, so drawColor darkens only the reflected
        // page's own area.
        canvas.clipRect(0, 0, viewWidth, viewHeight);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawColor(0x30000000);
        canvas.restore();
        canvas.drawLine(mx - ny * l, my + nx * l, mx + ny * l, my - nx * l, shadowPaint);
    }
}

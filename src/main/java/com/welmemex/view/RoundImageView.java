/*
 * An ImageView whose two top corners are cut to transparent quarter-ellipses. draw renders the
 * view into an offscreen ARGB bitmap, erases each corner with a DST_OUT paint, then copies the
 * bitmap to the real canvas. The corner radii come from the roundWidth and roundHeight attributes,
 * or are scaled from 5 by the screen density when attrs is null.
 */
package com.welmemex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welmemex.R;

/**
 * 上方两角为圆角的图片
 *
 */
public class RoundImageView extends ImageView {

    /**
     * In pixels; scaled by density only when attrs is null.
     */
    private int radiusX = 5;
    private int radiusY = 5;

    private Paint cornerPaint;

    private Paint bitmapPaint;


    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }


    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.roundAngleImageViewAttrs);
            // Both fall back to the 5px default.
            radiusX = array.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, radiusX);
            radiusY = array.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, radiusY);
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            // The int result is truncated, so at density 1.5 a radius of 5 becomes 7.
            radiusX *= density;
            radiusY *= density;
        }

        cornerPaint = new Paint();
        cornerPaint.setColor(0xFFFFFFFF);
        cornerPaint.setAntiAlias(true);
        // DST_OUT erases the destination wherever this paint draws, so the corner paths turn
        // transparent; the white colour only supplies full alpha.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        // A new bitmap is made on every draw; createBitmap throws if the width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        super.draw(bitmapCanvas);
        Path path = new Path();
        // The path runs from (0, radiusY) up to the corner and across to (radiusX, 0), then arcs
        // from -90° with a -90° sweep back to (0, radiusY), enclosing the area outside the rounded
        // corner.
        path.moveTo(0, radiusY);
        path.lineTo(0, 0);
        path.lineTo(radiusX, 0);
        RectF arcRect = new RectF(0,0,radiusX*2,radiusY*2);
        path.arcTo(arcRect, -90, -90);
        path.close();
        bitmapCanvas.drawPath(path, cornerPaint);

        Path pathTr = new Path();
        pathTr.moveTo(getWidth(), radiusY);
        pathTr.lineTo(getWidth(), 0);
        pathTr.lineTo(getWidth() - radiusX, 0);
        RectF arcRectTr = new RectF(getWidth() - 2 * radiusX, 0, getWidth(), 0 + radiusY * 2);
        // This mirrors the top-left corner: the arc starts at the top of the oval, (width -
        // radiusX, 0), and sweeps 90° clockwise to (width, radiusY).
        pathTr.arcTo(arcRectTr, -90, 90);
        pathTr.close();
        bitmapCanvas.drawPath(pathTr, cornerPaint);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        bitmap.recycle();
    }

}

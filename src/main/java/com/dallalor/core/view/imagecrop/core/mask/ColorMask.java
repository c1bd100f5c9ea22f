/*
 * Fills everything outside a clip path with one colour, reusing one path object between draws.
 */
package com.dallalor.core.view.imagecrop.core.mask;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Fills everything outside the clip area with one colour.
 */
public class ColorMask {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outside = new Path();

    public ColorMask(int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public static ColorMask getTranslucentMask() {
        return new ColorMask(0x99000000);
    }

    public void drawMask(Canvas canvas, Path clipPath) {
        // The clip path is copied into the reused path, so switching that copy to an inverse fill
        // leaves the caller's path as it was and paints only the area outside the shape.
        outside.set(clipPath);
        outside.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(outside, paint);
    }
}

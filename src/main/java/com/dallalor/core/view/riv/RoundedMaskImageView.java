/*
 * Draws the rounded or oval image through the parent view, then paints a translucent-style overlay
 * color from resources over it in the same shape, so the image appears tinted inside its rounded
 * outline.
 */
package com.dallalor.core.view.riv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dallalor.core.R;

public class RoundedMaskImageView extends RoundedImageView {

    Paint maskPaint;


    public RoundedMaskImageView(Context context) {
        this(context, null);
    }

    public RoundedMaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedMaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(context.getResources().getColor(R.color.image_mask));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Overlay the mask color on top of the drawn image, matching its shape
        if (isOval()) {

            int x = getWidth() / 2;
            int y = getHeight() / 2;

            // The radius is half the width, so a 100×60 view gets centre (50, 30) and radius 50.
            canvas.drawCircle(x, y, x, maskPaint);

        } else {

            // Only the first entry of the inherited corner-radius array is used, for both axes of
            // every corner.
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), mCornerRadii[0], mCornerRadii[0], maskPaint);
        }
    }


}

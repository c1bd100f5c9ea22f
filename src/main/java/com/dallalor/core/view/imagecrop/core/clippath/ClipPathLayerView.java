/*
 * Draws the crop overlay on each pass. It asks the shape for its path inside the frame
 * BaseLayerView computes, fills outside that path with the mask when one is set, and then strokes
 * the path with a one-dp white border above the mask.
 */
package com.dallalor.core.view.imagecrop.core.clippath;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.dallalor.core.util.UIUtil;
import com.dallalor.core.view.imagecrop.core.BaseLayerView;

/**
 * Masks everything outside the clip path of its shape and outlines the path.
 */
public class ClipPathLayerView extends BaseLayerView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipPathLayerView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(UIUtil.dp2px(context, 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no shape there is no outline, so neither the mask nor the border is drawn.
        if (shape == null) {
            return;
        }
        Path path = shape.getPath(getFrame());
        if (mask != null) {
            mask.drawMask(canvas, path);
        }
        canvas.drawPath(path, borderPaint);
    }
}

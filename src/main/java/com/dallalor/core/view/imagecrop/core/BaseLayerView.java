package com.dallalor.core.view.imagecrop.core;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import com.dallalor.core.view.imagecrop.core.clippath.ClipPathShape;
import com.dallalor.core.view.imagecrop.core.mask.ColorMask;

/**
 * The layer drawn over the image of an EnjoyCropLayout: it marks the crop area (the frame,
 * centred in the view) and masks the rest.
 */
public abstract class BaseLayerView extends View {

    protected ColorMask mask;
    protected ClipPathShape shape;

    public BaseLayerView(Context context) {
        super(context);
    }

    public void setMask(ColorMask mask) {
        this.mask = mask;
        invalidate();
    }

    public void setShape(ClipPathShape shape) {
        this.shape = shape;
        invalidate();
    }

    /** the crop area in this view's coordinates; the whole view when no shape is set */
    public RectF getFrame() {
        float w = getWidth();
        float h = getHeight();
        float fw = shape == null ? w : Math.min(shape.getWidth(), w);
        float fh = shape == null ? h : Math.min(shape.getHeight(), h);
        float left = (w - fw) / 2f;
        float top = (h - fh) / 2f;
        return new RectF(left, top, left + fw, top + fh);
    }
}

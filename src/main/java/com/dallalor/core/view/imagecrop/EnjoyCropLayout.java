/*
 * Puts a matrix-scaled ImageView under an optional layer view whose getFrame() gives the crop
 * area, and keeps one Matrix as the image-to-view transform. After setImage or setLayerView, the
 * next layout pass runs initMatrix to fit and centre the image. Pinches and single-pointer drags
 * then post scales and translations to that matrix. Every change goes through applyMatrix, which
 * keeps the frame covered by the image when restrict is on. crop() draws the bitmap through the
 * same matrix into a new bitmap the size of the frame.
 */
package com.dallalor.core.view.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallalor.core.view.imagecrop.core.BaseLayerView;

/**
 * Shows an image the user can drag and pinch-zoom under a layer view that marks the crop area;
 * crop() returns the part of the image under that area.
 */
public class EnjoyCropLayout extends FrameLayout {

    /**
     * Zoom limit relative to baseScale: without restrict, the scale stays between baseScale / 5
     * and baseScale * 5.
     */
    private static final float MAX_ZOOM = 5f;

    private final ImageView imageView;
    private BaseLayerView layerView;
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private boolean restrict;
    /**
     * Set when the image or the layer changes; onLayout then rebuilds the matrix and discards any
     * zoom and pan.
     */
    private boolean needInit;
    private float baseScale = 1f;

    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public EnjoyCropLayout(Context context) {
        this(context, null);
    }

    public EnjoyCropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float current = getCurrentScale();
                float min = restrict ? getMinScale() : baseScale / MAX_ZOOM;
                float max = Math.max(baseScale, min) * MAX_ZOOM;
                // The factor is cut so the result stays between min and max. For baseScale 0.5
                // without restrict, the range is 0.1 to 2.5; at scale 2.0, a factor of 1.5 would
                // reach 3.0, so it becomes 1.25.
                if (current * factor < min) {
                    factor = min / current;
                } else if (current * factor > max) {
                    factor = max / current;
                }
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        needInit = true;
        // The layout pass this requests is what calls initMatrix with the new bitmap.
        requestLayout();
    }

    public void setLayerView(BaseLayerView layerView) {
        if (this.layerView != null) {
            removeView(this.layerView);
        }
        this.layerView = layerView;
        addView(layerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // addView already requests a layout, in which needInit makes onLayout rebuild the matrix
        // for the new frame.
        needInit = true;
    }

    public void setRestrict(boolean restrict) {
        this.restrict = restrict;
        if (!needInit && bitmap != null) {
            applyMatrix();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super lays out the layer first, so getFrame reads its current frame when initMatrix
        // runs; a size change also resets the matrix.
        super.onLayout(changed, left, top, right, bottom);
        if ((changed || needInit) && bitmap != null && getWidth() > 0 && getHeight() > 0) {
            initMatrix();
        }
    }

    private RectF getFrame() {
        // Until the layer has a width, the whole view serves as the crop area.
        if (layerView != null && layerView.getWidth() > 0) {
            return layerView.getFrame();
        }
        return new RectF(0, 0, getWidth(), getHeight());
    }

    private float getMinScale() {
        RectF frame = getFrame();
        // Smallest scale at which the image covers the frame in both directions: a 600x400 bitmap
        // under a 300x300 frame needs max(0.5, 0.75) = 0.75.
        return Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only equal x and y scales and translations are ever posted to this matrix, so the x
        // scale is the image scale.
        return values[Matrix.MSCALE_X];
    }

    private void initMatrix() {
        needInit = false;
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // Fits the whole image inside the view: 2000x1000 in a 1080x1920 view gives min(0.54,
        // 1.92) = 0.54, and the translation centres it, here 690 px from the top.
        float scale = Math.min(getWidth() / bw, getHeight() / bh);
        if (restrict) {
            scale = Math.max(scale, getMinScale());
        }
        baseScale = scale;
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bw * scale) / 2f, (getHeight() - bh * scale) / 2f);
        applyMatrix();
    }

    /** keeps the crop area covered by the image when restricted, then shows the matrix */
    private void applyMatrix() {
        if (restrict && bitmap != null) {
            float current = getCurrentScale();
            float min = getMinScale();
            if (current < min) {
                RectF frame = getFrame();
                matrix.postScale(min / current, min / current, frame.centerX(), frame.centerY());
            }
            RectF frame = getFrame();
            RectF img = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(img);
            float dx = 0;
            float dy = 0;
            // After the scale check the image is at least as large as the frame, so on each axis
            // at most one edge can leave a gap, and the shift closes it. For example, an image
            // left of 130 and a frame left of 100 give dx = -30.
            if (img.left > frame.left) {
                dx = frame.left - img.left;
            } else if (img.right < frame.right) {
                dx = frame.right - img.right;
            }
            if (img.top > frame.top) {
                dy = frame.top - img.top;
            } else if (img.bottom < frame.bottom) {
                dy = frame.bottom - img.bottom;
            }
            matrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(matrix);
        imageView.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With an image set, every touch goes to this layout's own onTouchEvent, and children such
        // as the layer view never receive it.
        return bitmap != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    // When the tracked finger lifts, tracking moves to the other of the first two
                    // pointers, and the last point is reset to it so the next move does not jump.
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                // During a pinch the drag is skipped, but the last point is still updated so
                // dragging resumes without a jump.
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    applyMatrix();
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    /** the image under the crop area, at the size the area has on screen */
    public Bitmap crop() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        RectF frame = getFrame();
        // Rounded and kept at least 1 px per side so createBitmap gets a valid size.
        int w = Math.max(1, Math.round(frame.width()));
        int h = Math.max(1, Math.round(frame.height()));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // White fills any part of the frame the image does not cover, which is possible when
        // restrict is off.
        canvas.drawColor(Color.WHITE);
        Matrix m = new Matrix(matrix);
        m.postTranslate(-frame.left, -frame.top);
        canvas.drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}

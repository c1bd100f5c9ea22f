/*
 * Draws a repeated, rotated text watermark over a given ViewGroup. A lazily created singleton
 * holds the text, color, size and rotation set through chained setters. Each show call copies
 * those values into a new WatermarkDrawable and sets it as the background of a full-size
 * FrameLayout, which is added as the root's last child so that it is drawn over the children added
 * before it. Settings changed after a show call affect only later calls, and every call adds
 * another layer.
 */
package com.dallalor.zenratia.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallalor.core.util.UIUtil;
import com.dallalor.zenratia.HlsApp;

public class Watermark {
    private static Watermark sInstance;

    private String mText = "";
    /**
     * An ARGB value whose alpha of 0xAE makes the grey text partly transparent, so the content
     * beneath stays readable.
     */
    private int mTextColor = 0xAEAEAEAE;
    private float mTextSize = 18;
    private float mRotation = -25;

    private Watermark() {

    }

    /**
     * The null check sits outside the lock and is not repeated inside it, so two threads racing
     * here could each create an instance.
     */
    public static Watermark getInstance() {
        if (sInstance == null) {
            synchronized (Watermark.class) {
                sInstance = new Watermark();
            }
        }
        return sInstance;
    }

    public Watermark setText(String text) {
        mText = text;
        // Instances come only from getInstance, which makes sInstance the same object as this and
        // lets the calls chain.
        return sInstance;
    }

    public Watermark setTextColor(int textColor) {
        mTextColor = textColor;
        return sInstance;
    }

    public Watermark setTextSize(float textSize) {
        mTextSize = textSize;
        return sInstance;
    }

    public Watermark setRotation(float rotation) {
        mRotation = rotation;
        return sInstance;
    }

    public void show(ViewGroup rootView) {
        show(rootView, mText);
    }

    public void show(ViewGroup rootView, String text) {
        // The copied values keep this overlay fixed even if the singleton's settings are changed
        // later.
        WatermarkDrawable watermarkDrawable = new WatermarkDrawable();
        watermarkDrawable.mText = text;
        watermarkDrawable.mTextColor = mTextColor;
        watermarkDrawable.mTextSize = mTextSize;
        watermarkDrawable.mRotation = mRotation;

        FrameLayout watermarkLayout = new FrameLayout(rootView.getContext());
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        watermarkLayout.setLayoutParams(params);
        watermarkLayout.setBackground(watermarkDrawable);
        rootView.addView(watermarkLayout);
    }

    private class WatermarkDrawable extends Drawable {
        private String mText;
        private int mTextColor;
        private float mTextSize;
        private float mRotation;

        private Paint mPaint = new Paint();

        /**
         * Tiles the text over the whole rotated canvas. For 1080 x 1920 bounds the diagonal is
         * 2202 and rowStep is 220, which gives 10 rows at y = 220 through 2200. Each row runs from
         * x = -w to w, so the tilted rows also cover the corners, and columns are spaced 2 *
         * textWidth apart.
         */
        @Override
        public void draw(@NonNull Canvas canvas) {
            int w = getBounds().right;
            int h = getBounds().bottom;
            int diagonalMaxLen = (int) Math.sqrt(w * w + h * h);

            mPaint.setColor(mTextColor);
            mPaint.setTextSize(UIUtil.dp2px(HlsApp.instance, mTextSize));
            mPaint.setAntiAlias(true);
            float textWidth = mPaint.measureText(mText);

            canvas.drawColor(Color.TRANSPARENT);
            // Rotates about the canvas origin at the top-left, so the left and right ends of each
            // row move up or down depending on the sign of mRotation.
            canvas.rotate(mRotation);

            int rowStep = diagonalMaxLen / 10;
            // A zero step or zero text width would never end the tiling loops
            if (rowStep > 0 && textWidth > 0) {
                int row = 0;
                for (int posY = rowStep; posY <= diagonalMaxLen; posY += rowStep, row++) {
                    // odd rows are shifted by one text width
                    for (float posX = -w + (row % 2) * textWidth; posX < w; posX += 2 * textWidth) {
                        canvas.drawText(mText, posX, posY, mPaint);
                    }
                }
            }
            canvas.save();
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT tells the framework that this drawable does not cover what is behind it,
            // so the views underneath are still drawn.
            return PixelFormat.TRANSLUCENT;
        }
    }
}

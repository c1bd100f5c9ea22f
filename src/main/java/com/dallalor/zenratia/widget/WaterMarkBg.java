/*
 * A drawable that tiles a block of text lines across its bounds at an angle. Each draw measures
 * the block, taking its widest line for the width and the line count times the font spacing for
 * the height. It then rotates the canvas about the centre and steps rows and columns across a
 * square whose side is the bounds' diagonal.
 */
package com.dallalor.zenratia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallalor.core.util.UIUtil;

import java.util.List;

/**
 * 水印背景：多行文字成块平铺并旋转
 */
public class WaterMarkBg extends Drawable {
    private final List<String> labels;
    private final int degrees;
    private final Paint paint = new Paint();

    public WaterMarkBg(Context context, List<String> labels, int degrees, int fontSize) {
        this.labels = labels;
        this.degrees = degrees;
        paint.setColor(0x40AEAEAE);
        paint.setAntiAlias(true);
        paint.setTextSize(UIUtil.sp2px(context, fontSize));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int w = bounds.width();
        int h = bounds.height();
        float lineHeight = paint.getFontSpacing();
        float blockWidth = 0;
        for (String label : labels) {
            blockWidth = Math.max(blockWidth, paint.measureText(label));
        }
        float blockHeight = lineHeight * labels.size();
        // Empty bounds, an empty label list or only empty strings give a zero size, so nothing is
        // drawn. This check also keeps both loop steps above zero.
        if (w <= 0 || h <= 0 || blockWidth <= 0 || blockHeight <= 0) {
            return;
        }
        // Rotated about the centre, the bounds stay inside a circle of half the diagonal.
        float half = (float) Math.sqrt(w * w + h * h) / 2;
        float cx = bounds.left + w / 2f;
        float cy = bounds.top + h / 2f;
        // Rows are three block heights apart and columns two block widths apart. For example, a
        // 100×40 block repeats every 120 pixels down and every 200 pixels across.
        float rowStep = blockHeight * 3;
        float colStep = blockWidth * 2;

        canvas.save();
        canvas.rotate(degrees, cx, cy);
        int row = 0;
        for (float posY = cy - half; posY <= cy + half; posY += rowStep, row++) {
            // odd rows are shifted by one block width
            for (float posX = cx - half + (row % 2) * blockWidth; posX <= cx + half; posX += colStep) {
                for (int i = 0; i < labels.size(); i++) {
                    // drawText places text on its baseline, so line i is drawn i+1 line heights
                    // below the row's top.
                    canvas.drawText(labels.get(i), posX, posY + lineHeight * (i + 1), paint);
                }
            }
        }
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
        return PixelFormat.TRANSLUCENT;
    }
}

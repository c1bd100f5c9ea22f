/*
 * Draws a badge in the tip_red colour over the top-right corner of the image. Counts 1 to 9 get a
 * numbered circle; larger counts get a capsule, with the text capped at "99+"; with no count, a
 * plain dot is drawn when the common tip is on. A positive number takes precedence over the dot.
 * showNumberTip and showCommonTip only store a value and post a redraw, so they can be called from
 * any thread.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dallalor.core.R;
import com.dallalor.core.util.UIUtil;

public class TipImageView extends AppCompatImageView {

    Paint paint;
    int number = 0;
    boolean commonTip = false;
    /**
     * margin insets the badge from the top and right edges; padding is added on each side of the
     * capsule text.
     */
    int margin;
    int padding;
    private final int bgColor;

    public TipImageView(Context context) {
        this(context, null);
    }

    public TipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgColor = context.getResources().getColor(R.color.tip_red);
        init(context);
    }


    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);

        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.textsize_10));
        margin = UIUtil.dp2px(context, 2);
        padding = UIUtil.dp2px(context, 4);
        // The dot radius is half of the dot_tip dimension.
        commonRadius = context.getResources().getDimensionPixelSize(R.dimen.dot_tip) / 2;
    }

    public void showNumberTip(int num) {
        number = num;
        postInvalidate();
    }

    public void showCommonTip(boolean tip) {
        commonTip = tip;
        postInvalidate();
    }


    int commonRadius;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (number <= 0 && !commonTip) {
            return;
        }
        if (number > 0) {
            // One digit: a circle whose diameter equals the font's line height (bottom - top),
            // placed margin away from the top-right corner.
            if (number < 10) {
                //圆点
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float radius = (fontMetrics.bottom - fontMetrics.top) / 2;
                RectF rectF2 = new RectF();
                rectF2.left = getWidth() - margin - radius * 2;
                rectF2.top = margin;
                rectF2.right = getWidth() - margin;
                rectF2.bottom = margin + radius * 2;

                paint.setColor(bgColor);
                canvas.drawCircle(rectF2.centerX(), rectF2.centerY(), radius, paint);

                paint.setColor(0xffffffff);
                paint.setTextAlign(Paint.Align.CENTER);
                // ascent is negative and descent positive, so subtracting their mean centres the
                // glyphs vertically: ascent -10 and descent 3 put the baseline 3.5 px below the
                // centre.
                float baseLineY = rectF2.centerY() - (fontMetrics.ascent + fontMetrics.descent) / 2;
                canvas.drawText(String.valueOf(number), rectF2.centerX(), baseLineY, paint);
            } else {
                String numberStr = number > 99 ? "99+" : String.valueOf(number);
                //胶囊
                Rect rect = new Rect();
                paint.getTextBounds(numberStr, 0, numberStr.length(), rect);
                int textWidth = rect.width();
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                RectF rectF = new RectF();
                // The capsule is the text width plus padding on both sides and one line high. Its
                // corner radius is half its height, so both ends are round.
                rectF.left = getWidth() - margin - textWidth - padding * 2;
                rectF.top = margin;
                rectF.right = getWidth() - margin;
                rectF.bottom = margin + (fontMetrics.bottom - fontMetrics.top);
                paint.setColor(bgColor);
                canvas.drawRoundRect(rectF, rectF.height() / 2, rectF.height() / 2, paint);

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(0xffffffff);
                float baseLineY = rectF.centerY() - (fontMetrics.ascent + fontMetrics.descent) / 2;
                canvas.drawText(numberStr, rectF.centerX(), baseLineY, paint);
            }
        } else {
            //无数字提示用小圆点
            paint.setColor(bgColor);
            canvas.drawCircle(getWidth() - (margin + commonRadius), margin + commonRadius, commonRadius, paint);
        }


    }
}

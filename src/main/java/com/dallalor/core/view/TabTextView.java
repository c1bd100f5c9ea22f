/*
 * Shows a tab label whose colour, text size and enabled flag follow setChecked, and draws a short
 * underline centred under the text while checked. init reads the custom attributes and then
 * applies the checked attribute through setChecked, so the colours and sizes it needs are already
 * set.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.dallalor.core.R;

public class TabTextView extends AppCompatTextView {

    int checkColor;
    int normalColor;
    boolean checked;
    boolean underline = true;
    RectF lineRect;
    /**
     * Replaced in init by the d_20dp dimension; any positive value caps the underline width.
     */
    int lineMaxWidth = -1;

    Paint paint;

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        lineMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.d_20dp);
        // With no attributes both colours stay 0 and setChecked is not called, so the text keeps
        // the colour it already has.
        if (attributeSet == null || attributeSet.getAttributeCount() <= 0) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.TabTextView);
        if (typedArray == null) {
            return;
        }

        checkColor = typedArray.getColor(R.styleable.TabTextView_check_color, 0);
        normalColor = typedArray.getColor(R.styleable.TabTextView_normal_color, 0);
        boolean checked = typedArray.getBoolean(R.styleable.TabTextView_checked, false);
        underline = typedArray.getBoolean(R.styleable.TabTextView_underline, true);
        normal_size = typedArray.getDimensionPixelSize(R.styleable.TabTextView_normal_size, 0);
        checked_size = typedArray.getDimensionPixelSize(R.styleable.TabTextView_checked_size, 0);
        typedArray.recycle();
        setChecked(checked);
    }


    /**
     * A checked tab is disabled, so it stops reacting to clicks until unchecked. Sizes are in
     * pixels, and a size of 0 leaves the current text size.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            setTextColor(checkColor);
            if (this.checked_size > 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, checked_size);
            }
            setEnabled(false);
        } else {
            if (normal_size > 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, normal_size);
            }
            setTextColor(normalColor);
            setEnabled(true);
        }
    }

    int normal_size;
    int checked_size;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Created on the first draw; its colour is set only while checked, which is also the only
        // time the line is drawn.
        if (paint == null) {
            paint = new Paint();
        }

        if (checked) {
            paint.setColor(checkColor);

        }

        if (underline) {
            // Made once and measured again on each draw, so text or size changes move the line.
            // The line is 2dp tall at the bottom, as wide as the text up to lineMaxWidth, and
            // centred: a 60px text with a 55px cap gives a 55px line.
            if (lineRect == null) {
                lineRect = new RectF();
            }
            lineRect.top = getHeight() - getResources().getDimensionPixelSize(R.dimen.d_2dp);
            // Measured with the view's own text paint, so the line tracks the current text size.
            float textW = getPaint().measureText(getText().toString());
            if (lineMaxWidth > 0) {
                textW = Math.min(textW, lineMaxWidth);
            }
            int centerX = getWidth() / 2;
            lineRect.left = centerX - textW / 2;
            lineRect.right = lineRect.left + textW;
            lineRect.bottom = getHeight();
            if (checked) {
                canvas.drawRect(lineRect, paint);
            }
        }
    }
}

/*
 * A horizontal two-segment toggle. init builds two equal-width text views: the left one has index
 * 0 and the right one has index 1. Tapping a segment selects it through setSelect and then tells
 * the listener. Selection is shown only through each view's selected state, and the text colour
 * comes from a colour state list.
 */
package com.dallalor.zenratia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalor.core.util.UIUtil;
import com.dallalor.zenratia.R;

/**
 * 两段式切换控件，0 为左段，1 为右段
 */
public class SegmentView extends LinearLayout {

    private TextView leftTextView;
    private TextView rightTextView;
    /**
     * -1 means no segment has been chosen; it stays so until setSelect or a tap.
     */
    private int select = -1;
    private OnSegmentViewClickListener listener;

    public SegmentView(Context context) {
        super(context);
        init();
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SegmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        leftTextView = createTextView(R.drawable.segment_left_background_1, 0);
        rightTextView = createTextView(R.drawable.segment_right_background_1, 1);
        addView(leftTextView);
        addView(rightTextView);
    }

    private TextView createTextView(int backgroundRes, final int index) {
        TextView textView = new TextView(getContext());
        // A width of 0 with weight 1 splits the row evenly between the two segments.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        int padding = UIUtil.dp2px(getContext(), 16);
        textView.setPadding(padding, 0, padding, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setBackgroundResource(backgroundRes);
        textView.setTextColor(getResources().getColorStateList(R.color.segment_text_color_selector_1));
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is updated before the listener runs, so getSelect inside the callback
                // already returns the tapped index.
                setSelect(index);
                if (listener != null) {
                    listener.onSegmentViewClick(v, index);
                }
            }
        });
        return textView;
    }

    /**
     * Indexes other than 0 and 1 change nothing.
     */
    public void setSegmentText(String text, int index) {
        if (index == 0) {
            leftTextView.setText(text);
        } else if (index == 1) {
            rightTextView.setText(text);
        }
    }

    public void setSegmentTextSize(int sizeSp) {
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public int getSelect() {
        return select;
    }

    /**
     * Any index is stored. Values other than 0 and 1 unselect both segments, so setSelect(-1)
     * clears the selection. Calling this directly does not notify the listener; only taps do.
     */
    public void setSelect(int index) {
        select = index;
        leftTextView.setSelected(index == 0);
        rightTextView.setSelected(index == 1);
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public void setOnSegmentViewClickListener(OnSegmentViewClickListener listener) {
        this.listener = listener;
    }

    public interface OnSegmentViewClickListener {
        void onSegmentViewClick(View view, int index);
    }
}

/*
 * Two-button confirm dialog inflated from dialog_choose. The setters only store text, colour,
 * listener and gravity in fields; onCreate reads them once when the dialog first shows, so they
 * must be called before show. Each button first dismisses if autoDissmiss is set and then runs its
 * stored listener. A touch reaching linear_outside dismisses while canceledOnTouchOutside stays
 * true.
 */
package com.dallalor.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallalor.core.R;

/**
 * 选择弹窗
 */
public class ChooseDialog extends BaseDialog {

    String title;
    Button button, rightButton;
    CharSequence message;
    boolean autoDissmiss;
    String leftBtnText;
    String rightBtnText;
    View.OnClickListener leftBtnListener;
    View.OnClickListener rightBtnListener;
    /**
     * 0 means keep the layout's text colour, so a colour whose int value is 0 cannot be applied.
     */
    int leftColor = 0;
    int rightColor = 0;
    /**
     * Applied to the message text in onCreate; defaults to centred.
     */
    int gravity = Gravity.CENTER;


    private boolean canceledOnTouchOutside = true;


    /**
     * Takes message before title, the reverse of the title-then-message order in DialogImpl's
     * methods.
     */
    public ChooseDialog(Context context, CharSequence message, String title, boolean autoDissmiss) {
        super(context, R.style.translucentDialog);
        this.title = title;
        this.message = message;
        this.autoDissmiss = autoDissmiss;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose);

        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        } else {
            TextView title = (TextView) findViewById(R.id.tv_dialog_title);
            // INVISIBLE with a fixed 15dp height keeps some top space when there is no title,
            // while the line under it is removed.
            title.setVisibility(View.INVISIBLE);
            title.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.d_15dp);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        TextView messageTv = (TextView) findViewById(R.id.tv_dialog_content);
        messageTv.setText(message);
        messageTv.setGravity(gravity);

        button = findViewById(R.id.btn_choose_left);
        // Null or empty text keeps the label from the layout; DialogImpl's five-argument
        // showChooseDialog passes null for both buttons.
        if (!TextUtils.isEmpty(leftBtnText)) {
            button.setText(leftBtnText);
        }
        if (leftColor != 0) {
            button.setTextColor(leftColor);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the listener, so the listener runs with the dialog already
                // closing.
                if (autoDissmiss)
                    dismiss();
                if (null != leftBtnListener) {
                    leftBtnListener.onClick(v);
                }
            }
        });
        rightButton = findViewById(R.id.btn_choose_right);

        if (rightColor != 0) {
            rightButton.setTextColor(rightColor);
        }
        if (!TextUtils.isEmpty(rightBtnText)) {
            rightButton.setText(rightBtnText);
        }
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoDissmiss)
                    dismiss();
                if (null != rightBtnListener) {
                    rightBtnListener.onClick(v);
                }
            }
        });
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }
                // Returns false so the touch is not consumed.
                return false;
            }
        });
    }


    /**
     * 设置左边按钮显示内容
     *
     * @param str      按钮文字
     * @param listener 点击回调
     */
    public void setLeftButton(String str, View.OnClickListener listener) {
        // Takes effect only if called before the first show, because onCreate reads these fields
        // once.
        leftBtnText = str;
        leftBtnListener = listener;
    }

    /**
     * 设置左边按钮显示内容及文字颜色
     *
     * @param str      按钮文字
     * @param listener 点击回调
     */
    public void setLeftButton(String str, int color, View.OnClickListener listener) {
        // A colour of 0 is ignored in onCreate and the layout colour stays.
        leftColor = color;
        leftBtnText = str;

        leftBtnListener = listener;
    }

    /**
     * 设置右边按钮显示内容及文字颜色
     *
     * @param str      按钮文字
     * @param listener 点击回调
     */
    public void setRightButton(String str, int color, View.OnClickListener listener) {
        rightColor = color;
        rightBtnText = str;

        rightBtnListener = listener;
    }

    /**
     * 设置右边按钮显示内容
     *
     * @param str      按钮文字
     * @param listener 点击回调
     */
    public void setRightButton(String str, View.OnClickListener listener) {
        rightBtnText = str;
        rightBtnListener = listener;
    }

    /**
     * 文字内容展示的位置
     *
     * @param gravity 对齐方式
     */
    public void setGravity(int gravity) {
        // Read only in onCreate, so later calls do not change a dialog already created.
        this.gravity = gravity;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean bool) {
        // Stores the flag without calling super; only the linear_outside touch listener reads it.
        this.canceledOnTouchOutside = bool;
    }
}

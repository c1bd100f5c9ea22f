/*
 * Single-button notice dialog inflated from dialog_message. onCreate fills title and message,
 * making the message scroll inside its view. The close button runs the callback set through
 * setCallBack first and then dismisses if autoDissmiss is set. A touch reaching linear_outside
 * dismisses while canceledOnTouchOutside is true.
 */
package com.dallalor.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallalor.core.R;
import com.dallalor.core.util.StringUtil;

/**
 * 提示弹窗，只有一个关闭按钮
 */
public class MessageDialog extends BaseDialog {

    private CharSequence title;
    private CharSequence message;
    String btnText;
    boolean autoDissmiss;
    View.OnClickListener mListener;


    private boolean canceledOnTouchOutside = true;


    public MessageDialog(Context context, CharSequence message, String title, String btnText, boolean autoDissmiss) {
        super(context, R.style.translucentDialog);
        this.message = message;
        this.title = title;
        this.btnText = btnText;
        this.autoDissmiss = autoDissmiss;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        } else {
            TextView title = (TextView) findViewById(R.id.tv_dialog_title);
            // INVISIBLE with a 15dp height keeps some top spacing when there is no title, while
            // the divider line is removed.
            title.setVisibility(View.INVISIBLE);
            title.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.d_15dp);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        TextView textView = (TextView) findViewById(R.id.tv_dialog_content);
        textView.setText(message);
        // Lets the user scroll the text when it is taller than the content view.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        final Button button = (Button) findViewById(R.id.btn_close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The callback runs before dismiss, the reverse of ChooseDialog's order.
                if (null != mListener) {
                    mListener.onClick(v);
                }
                if (autoDissmiss) {
                    dismiss();
                }

            }
        });
        if (!StringUtil.isEmpty(btnText)) {
            button.setText(btnText);
        }
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }
                return false;
            }
        });
    }


    @Override
    public void setCanceledOnTouchOutside(boolean bool) {
        // Stores the flag without calling super; only the linear_outside touch listener reads it.
        this.canceledOnTouchOutside = bool;
    }


    public void setCallBack(View.OnClickListener listener) {
        // Read at click time, so it may be set before or after show.
        this.mListener = listener;
    }
}

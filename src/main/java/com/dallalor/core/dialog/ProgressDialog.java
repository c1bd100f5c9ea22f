/*
 * Shows a message in a dialog that uses the translucent style, with a clear window background and
 * nothing dimmed behind it.
 */
package com.dallalor.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.dallalor.core.R;

/**
 * 进度弹窗，内容布局由调用方设置（dialog_progress），这里把消息填进 tv_msg
 */
public class ProgressDialog extends Dialog {

    private final String msg;

    public ProgressDialog(Context context, String msg) {
        super(context, R.style.translucentDialog);
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A dim amount of 0 leaves the screen behind the dialog undarkened.
            window.setDimAmount(0f);
        }
        // onCreate runs on the first show, so a content view that contains tv_msg must already be
        // set by then for findViewById to find it.
        TextView tvMsg = findViewById(R.id.tv_msg);
        tvMsg.setText(msg);
    }
}

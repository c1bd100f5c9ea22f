/*
 * IDialog.getInstance hands out this implementation as a lazily created shared instance. Each
 * method builds one concrete dialog, wires its clicks to the caller's DialogCallBack, shows it and
 * returns it so the caller can dismiss it later. Button clicks map to the IDialog codes YES (-1)
 * for confirm and CANCEL (-2) for cancel, while list rows report their 0-based position. Every
 * callback is null-checked, so a null DialogCallBack just shows the dialog. All configuration is
 * applied before show, because the dialogs read their fields in onCreate.
 */
package com.dallalor.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.dallalor.core.R;

import java.util.List;

/**
 * 实现具体弹窗
 */
public class DialogImpl extends IDialog {
    /**
     * 弹窗，只有个关闭按钮
     *
     * @param context         上下文
     * @param title           标题
     * @param msg             消息
     * @param btnText         按钮内容
     * @param autoDissimiss   点击是否自动取消
     * @param dialogCallBack  回调
     */
    @Override
    public Dialog showMessageDialog(Context context, String title, String msg, String btnText, boolean autoDissimiss, final DialogCallBack dialogCallBack) {
        // MessageDialog takes message before title, so msg and title swap places here.
        MessageDialog builder = new MessageDialog(context, msg, title, btnText, autoDissimiss);
        // MessageDialog reads this listener at click time and runs it before its own auto-dismiss.
        builder.setCallBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialogCallBack) {
                    dialogCallBack.onClick(YES);
                }
            }
        });
        builder.show();
        return builder;
    }


    /**
     * 选择弹窗，只有2个按钮
     *
     * @param context           上下文
     * @param title             标题
     * @param msg               消息
     * @param autoDissimiss     点击是否自动取消
     * @param dialogCallBack    回调
     */
    @Override
    public Dialog showChooseDialog(Context context, String title, String msg, boolean autoDissimiss, final DialogCallBack dialogCallBack) {
        // Null button texts leave the labels defined in dialog_choose.
        return showChooseDialog(context, title, msg, autoDissimiss, null, null, dialogCallBack);
    }


    /**
     * 选择弹窗，只有2个按钮
     *
     * @param context           上下文
     * @param title             标题
     * @param msg               消息
     * @param autoDissimiss     点击是否自动取消
     * @param dialogCallBack    回调
     */
    @Override
    public Dialog showChooseDialog(Context context, String title, String msg, boolean autoDissimiss, String cancellText, String okText, final DialogCallBack dialogCallBack) {
        ChooseDialog builder = new ChooseDialog(context, msg, title, autoDissimiss);
        // Left button maps to CANCEL (-2) and right button to YES (-1).
        builder.setLeftButton(cancellText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialogCallBack) {
                    dialogCallBack.onClick(CANCEL);
                }
            }
        });
        builder.setRightButton(okText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialogCallBack) {
                    dialogCallBack.onClick(YES);
                }
            }
        });
        // show runs ChooseDialog.onCreate, which reads the button settings just stored.
        builder.show();
        return builder;
    }

    /**
     * 选择弹窗，只有2个按钮
     *
     * @param context           上下文
     * @param title             标题
     * @param msg               消息
     * @param autoDissimiss     点击是否自动取消
     * @param dialogCallBack    回调
     */
    @Override
    public Dialog showChooseDialog(Context context, String title, String msg, boolean autoDissimiss, String cancellText, String okText, final DialogCallBack dialogCallBack, boolean isblue) {
        ChooseDialog builder = new ChooseDialog(context, msg, title, autoDissimiss);
        // Same wiring as the overload above, but each button's text colour is set from
        // R.color.dialog_left.
        builder.setLeftButton(cancellText, context.getResources().getColor(R.color.dialog_left),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != dialogCallBack) {
                            dialogCallBack.onClick(CANCEL);
                        }
                    }
                });
        builder.setRightButton(okText, context.getResources().getColor(R.color.dialog_left),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != dialogCallBack) {
                            dialogCallBack.onClick(YES);
                        }
                    }
                });
        builder.show();
        return builder;
    }


    /**
     * 列表弹窗
     *
     * @param context           上下文
     * @param title             标题
     * @param items             item 列表
     * @param dialogCallBack    回调
     */
    @Override
    public Dialog showItemDialog(Context context, String title, List<String> items, List<Integer> iconList, final DialogCallBack dialogCallBack) {
        // Both item text and title default to left alignment, centred vertically.
        return showItemDialog(context, title, items, iconList, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER_VERTICAL | Gravity.LEFT, dialogCallBack);
    }

    /**
     * 列表弹窗
     *
     * @param itemGravity  字体对齐模式
     * @param titleGravity 标题对齐模式
     */
    @Override
    public Dialog showItemDialog(Context context, String title, List<String> items, List<Integer> iconList, int itemGravity, int titleGravity, final DialogCallBack dialogCallBack) {
        MenuDialog dialog = new MenuDialog(context, items, iconList, title, itemGravity, titleGravity);
        // Must be set before show, since MenuDialog attaches this listener to its ListView only in
        // onCreate.
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, then reports the 0-based row position; MenuDialog returns null
                // and 0 for item and id, so only position carries meaning.
                dialog.dismiss();
                if (null != dialogCallBack) {
                    dialogCallBack.onClick(position);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * 进度弹窗
     *
     * @param context 上下文
     * @param msg     消息
     */
    @Override
    public Dialog showProgressDialog(Context context, String msg) {
        Dialog dialog = new ProgressDialog(context, msg);
        // The content comes from dialog_progress, and setCancelable(true) lets the back key cancel
        // it.
        dialog.setContentView(R.layout.dialog_progress);
        dialog.setCancelable(true);

        dialog.show();
        return dialog;
    }

    /**
     * 展示底部item选择卡
     */
    @Override
    public Dialog showBottomSelectDialog(Context context, List<String> item, DialogCallBack callBack) {

        // Three-argument constructor: no row is checked and rows use the default text colour.
        BottomSelectBaseDialog dialog = new BottomSelectBaseDialog(context, item, callBack);
        dialog.show();
        return dialog;
    }

    /**
     * 展示底部选择卡，带有选择对勾图标
     */
    @Override
    public Dialog showBottomSelectDialog(Context context, List<String> item, DialogCallBack callBack
            , int checkPosition) {
        // The row at checkPosition gets the main colour and check icon; a value outside the list
        // range checks nothing.
        BottomSelectBaseDialog dialog = new BottomSelectBaseDialog(context, item, callBack, checkPosition);
        dialog.show();
        return dialog;
    }
}

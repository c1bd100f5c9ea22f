package com.dallalor.core.dialog;

import android.app.Dialog;
import android.content.Context;

import java.util.List;

/**
 * 弹窗接口类
 */
public abstract class IDialog {

    /**
     * Codes sent to DialogCallBack for button dialogs. They are negative so they never clash with
     * list indices, which start at 0.
     */
    public static final int YES = -1;
    public static final int CANCEL = -2;
    private static IDialog dialog;

    /**
     * 获取弹窗实例
     *
     * @return 单例的 IDialog
     */
    public static IDialog getInstance() {
        // Created lazily on first call. The check is unsynchronized, so a single instance is
        // certain only when every call comes from one thread.
        if (null == dialog) {
            dialog = new DialogImpl();
        }
        return dialog;
    }


    /**
     * 弹窗，只有关闭按钮
     *
     * @param context         上下文
     * @param title           标题
     * @param msg             消息
     * @param btnText         按钮内容
     * @param autoDissimiss   点击是否自动取消
     * @param dialogCallBack  回调
     */
    public abstract Dialog showMessageDialog(Context context, String title, String msg, String btnText, boolean autoDissimiss, final DialogCallBack dialogCallBack);

    /**
     * 选择弹窗，有2个按钮
     *
     * @param context        上下文
     * @param title          标题
     * @param msg            消息
     * @param autoDissimiss  点击是否自动取消
     * @param dialogCallBack 回调
     */
    public abstract Dialog showChooseDialog(Context context, String title, String msg, boolean autoDissimiss, final DialogCallBack dialogCallBack);

    /**
     * 选择弹窗，有2个按钮
     *
     * @param context        上下文
     * @param title          标题
     * @param msg            消息
     * @param autoDissimiss  点击是否自动取消
     * @param dialogCallBack 回调
     */
    public abstract Dialog showChooseDialog(Context context, String title, String msg, boolean autoDissimiss, String cancellText, String okText, final DialogCallBack dialogCallBack);

    /**
     * 选择弹窗，有2个按钮
     *
     * @param context        上下文
     * @param title          标题
     * @param msg            消息
     * @param autoDissimiss  点击是否自动取消
     * @param dialogCallBack 回调
     */
    public abstract Dialog showChooseDialog(Context context, String title, String msg, boolean autoDissimiss, String cancellText, String okText, final DialogCallBack dialogCallBack, boolean isblue);

    /**
     * 列表弹窗
     *
     * @param context        上下文
     * @param title          标题
     * @param items          字符item 列表
     * @param dialogCallBack 回调
     */
    public abstract Dialog showItemDialog(Context context, String title, List<String> items, List<Integer> iconList, DialogCallBack dialogCallBack);

    /**
     * 列表弹窗
     *
     * @param context        上下文
     * @param title          标题
     * @param items          字符item 列表
     * @param dialogCallBack 回调
     */
    public abstract Dialog showItemDialog(Context context, String title, List<String> items, List<Integer> iconList
            , int itemGravity, int titleGravity, final DialogCallBack dialogCallBack);

    /**
     * 进度弹窗
     *
     * @param context 上下文
     * @param msg     消息
     * @return 弹窗
     */
    public abstract Dialog showProgressDialog(Context context, String msg);

    /**
     * The callback gets the 0-based index of the tapped row.
     */
    public abstract Dialog showBottomSelectDialog(Context context, List<String> items, DialogCallBack dialogCallBack);

    /**
     * The row at checkPosition is drawn checked; a value outside the list checks none.
     */
    public abstract Dialog showBottomSelectDialog(Context context, List<String> items, DialogCallBack dialogCallBack, int checkPosition);
}

package com.dallalor.core.dialog;

/**
 * 弹窗点击回调
 */
public interface DialogCallBack {

    /**
     * 点击回调
     *
     * @param index 当前点击的下标-1 表示点击了确认，-2表示点击了取消
     */
    void onClick(int index);
}

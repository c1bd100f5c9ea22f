/*
 * Stand-in for the WheelView library (com.contrarywind:wheelview), which is not served here.
 * Only the members the app uses.
 */
package com.contrarywind.adapter;

/**
 * 滚轮数据
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);
}

/*
 * A ViewPager whose swipe paging can be switched off: while noScroll is true, both touch handlers
 * return false, so the pager neither steals touches from its pages nor pages on a swipe.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class NoScrollViewPager(context: Context,attrs: AttributeSet?) : ViewPager(context,attrs) {
    /**
    是否可以进行滑动
     */
    var noScroll:Boolean = true


    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        //反向判断。true：不可以滑动  false：可以滑动
        return if (noScroll) false else super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        //反向判断。true：不可以滑动  false：可以滑动
        return if (noScroll) false else super.onInterceptTouchEvent(ev)
    }

}

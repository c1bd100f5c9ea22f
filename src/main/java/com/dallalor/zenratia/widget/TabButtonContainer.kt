/*
 * A row of TabButton children that switches fragments in a container. Each child is tagged with
 * its index and routed to onClick, which checks the tab, plays a scale pulse on it and, 150 ms
 * later, runs mRunnable to show the matching fragment and hide the others. Fragments are created
 * lazily from fragmentClassList and cached by index in fragmentArr, so setUp must come before any
 * click, resetState or preLoadAll. Every child must be a TabButton.
 */
package com.dallalor.zenratia.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class TabButtonContainer : LinearLayout, View.OnClickListener {
    private val mList: MutableList<TabButton> = ArrayList<TabButton>()
    var mCurPosition = -1
    /**
     * Scale runs 1 to 1.2 and back to 1, applied to whatever mAnimView holds.
     */
    private val mAnimator = ValueAnimator.ofFloat(1f, 1.2f, 1f)

    var clickLis: ((Int) -> Boolean)? = null

    var fm: FragmentManager? = null
    var fragmentClassList: List<Class<*>>? = null
    var containerId: Int? = null
    var fragmentArr: Array<Fragment?>? = null

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            mAnimView?.scaleX = value
            mAnimView?.scaleY = value
        }
        mAnimator.duration = 350
        mAnimator.interpolator = AccelerateDecelerateInterpolator()
        mAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Cancel also ends the animator, so both paths drop the target view.
                mAnimView = null
            }
        })
    }
    override fun onFinishInflate() {
        super.onFinishInflate()

        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The index stored here is what onClick reads back as the position.
            child.tag = i
            child.setOnClickListener(this)
            mList.add(child as TabButton)
        }
    }


    /**
     * 初始化变量
     * @param containerId 放置Fragment的容器的ID
     * @param fm 用于切换Fragment的FragmentManager
     * @param fragmentClassList 切换的Fragment的类
     */
    fun setUp(containerId: Int,fm: FragmentManager,fragmentClassList:List<Class<*>>) {
        this.fragmentClassList = fragmentClassList
        fragmentArr = arrayOfNulls(fragmentClassList.size)
        this.containerId = containerId
        this.fm = fm
    }
    override fun onClick(v: View) {
        val position = v.tag as Int
        //点击前处理
        if (clickLis?.invoke(position) == true) {
            return
        }
        //点击的是上个选中的，则啥也不处理
        if (position == mCurPosition)
            return

        // Bounds check skips the initial -1, when nothing is selected yet.
        if (mCurPosition >= 0 && mCurPosition < mList.size)
            mList[mCurPosition].setChecked(false)

        //将点击的Tab对应的变为选中效果
        mList[position].setChecked(true)
        mCurPosition = position

        mAnimView = mList[position]
        mAnimator.start()

        // The fragment switch runs later on the view's message queue, reading mCurPosition at that
        // time.
        postDelayed(mRunnable, 150)
    }

    private var mAnimView: View? = null

    fun resetState() {
        if (mList.isNotEmpty()) {
            // Selects the first tab without the pulse, then switches fragments the same way a
            // click does.
            for (i in 0 .. mList.size - 1) {
                mList[i].setChecked(false)
            }
            mList[0].setChecked(true)
            mCurPosition = 0
            postDelayed(mRunnable, 150)
        }
    }


    /**
     * 预加载
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun preLoadAll() {
        val ft = fm?.beginTransaction()
        for (i in fragmentArr!!.indices) {
            var needAdd= fragmentArr!![i]
            if (needAdd == null) {
                // Built by reflection, so each class needs a public no-argument constructor;
                // otherwise the declared exceptions are thrown.
                fragmentArr!![i] =fragmentClassList!![i].newInstance() as Fragment
                needAdd = fragmentArr!![i]
                // One already cached was added when a tab click or resetState created it.
                ft?.add(containerId!!,needAdd!!)
            }
        }
        // All missing fragments are added in one transaction; slots already filled are left as
        // they are.
        ft?.commitAllowingStateLoss()
    }

    fun cancelAnim() {
        mAnimator.cancel()
    }

    /**
     * Example: mCurPosition 2 with an empty slot creates and adds that fragment; needAdd stays
     * true, so it is not passed to show, and every other cached fragment is hidden.
     */
    private val mRunnable = Runnable {
        val ft = fm?.beginTransaction()
        //创建需要处理的Fragment
        var needAdd = false
        var needShow = fragmentArr!![mCurPosition]
        if (needShow == null) {
            fragmentArr!![mCurPosition] = fragmentClassList!![mCurPosition].newInstance() as Fragment
            needShow = fragmentArr!![mCurPosition]
            ft?.add(containerId!!, needShow!!)
            needAdd = true
        }
        //隐藏当前的Fragment，显示需要显示的
        for (temp in fragmentArr!!) {
            if (temp != null) {
                // Identity comparison picks out the cached instance for the current tab.
                if (temp === needShow) {
                    if (!needAdd) {
                        ft!!.show(temp)
                    }
                } else {
                    ft!!.hide(temp)
                }
            }
        }
        ft?.commitAllowingStateLoss()
    }

}

/*
 * Lets the user drag this layout up and down inside its parent by rewriting its top margin. A drag
 * starts only once the finger has moved more than the system touch slop from the down point. At
 * that moment the parent height, this view's height and the current top margin are captured, and
 * each later move shifts that margin by the distance travelled. Up or cancel ends the drag.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout

import com.dallalor.core.util.LogUtil
import kotlin.math.abs

/**
 * 可移动的线性布局
 */
class MoveLinearLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val touchSlop:Float = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    var isMove = false
    var downY = 0f

    var startY = 0f
    var startMarginTop = 0
    var maxMarginTop = 0

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when(event?.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.rawY
                LogUtil.writeDebug("downY:${downY}")
            }
            MotionEvent.ACTION_UP -> {
                isMove = false
            }
            MotionEvent.ACTION_CANCEL -> {
                isMove = false
            }
            MotionEvent.ACTION_MOVE -> {
                val moveY = event.rawY
                LogUtil.writeDebug("moveY:${moveY},touchSlop:${touchSlop}")
                if (!isMove && abs(moveY - downY) > touchSlop) {
                    isMove = true
                    startY = moveY

                    val parentH = this.parent.let { p -> (p as ViewGroup).height }
                    // Largest margin that keeps the bottom edge inside the parent, e.g. parent
                    // 1000 px and view 200 px give 800.
                    maxMarginTop = parentH - this.height
                    startMarginTop = (this.layoutParams as MarginLayoutParams).topMargin
                }
                if (isMove) {
                    val deltaY = moveY - startY
                    LogUtil.writeDebug("startY:${startY},startMarginTop:${startMarginTop},deltaY:${deltaY}")
                    val params = this.layoutParams as MarginLayoutParams
                    // 负值归零，否则不超过最大上边距
                    val top = (startMarginTop + deltaY + 0.5f).toInt()
                    // Example: startMarginTop 100 and deltaY -130.4 give top -29, which becomes 0;
                    // with maxMarginTop 800, a top of 850 becomes 800.
                    params.topMargin = if (top >= 0) top.coerceAtMost(maxMarginTop) else 0
                    layoutParams = params
                }
            }
        }
        // Consuming every event, DOWN included, is what keeps the later MOVE and UP events coming
        // to this view.
        return true
    }
}

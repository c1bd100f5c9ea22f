/*
 * Fills the left part of the view with a solid rectangle whose width is the progress fraction of
 * the view's width. setProgress and setColor store their value and invalidate, so onDraw repaints.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet

import com.dallalor.core.view.qmui.layout.QMUILinearLayout
import com.dallalor.zenratia.HlsApp

class HorizontalProgressBar(context: Context, attrs: AttributeSet?) :
    QMUILinearLayout(context, attrs) {

    val max = 1.0

    var mHeight = 0
    var mWidth = 0

    var mProgress = 0.0
    var paint = Paint()

    var rect = Rect()

    init {
        paint.color=HlsApp.mainColor
        paint.isAntiAlias=true
    }

    fun setProgress(progress: Double) {
        mProgress=progress
        invalidate()
    }

    fun setColor(color:Int){
        paint.color=color
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The size is taken again whenever the view was laid out at a new size.
        if (mWidth != width || mHeight != height) {
            mWidth = width
            mHeight = height
            // Top and left stay 0, so the rect covers the full height from the left edge.
            rect.bottom=mHeight
        }
        if (mWidth < 1) {
            return
        }
        // Progress below 0.001, negatives included, draws nothing.
        if (mProgress<0.001) {
            return
        }

        if (mProgress >= max) {
            rect.right=mWidth
            canvas?.drawRect(rect,paint)
        } else {
            // Example: a width of 400 and progress 0.25 give right = 100; toInt truncates any
            // fraction.
            rect.right= (mWidth*mProgress).toInt()
            canvas?.drawRect(rect,paint)
        }
    }


}

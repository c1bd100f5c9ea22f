/*
 * Presents two cyclic wheels of strings in a translucent dialog and reports the pair of selected
 * indices when the OK text is tapped. setDatas must be called before the dialog is first shown,
 * because onCreate reads items1, items2 and the checked indices to build each wheel's adapter and
 * starting position. Tapping the root layout dismisses the dialog without reporting.
 */
package com.dallalor.core.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.contrarywind.view.WheelView
import com.dallalor.core.R
import com.dallalor.core.adapter.ArrayWheelAdapter

/**
 * 两个滚轮选择
 *
 */
class TwoWheelItemsDialog(
    context: Context,
    var lis: (index1: Int, index2: Int) -> Unit
) :
    Dialog(context, R.style.translucentDialog), View.OnClickListener {

    var items1: List<String>? = null
    var items2: List<String>? = null
    var checked1: Int = 0
    var checked2: Int = 0

    init {
        // The layout is set in the constructor, so the views already exist when onCreate looks
        // them up.
        setContentView(R.layout.dialog_two_wheel_items)
    }

    fun setDatas(item1: List<String>?, item2: List<String>?, check1: Int = 0, check2: Int = 0) {
        this.items1 = item1
        this.items2 = item2
        this.checked1 = check1
        this.checked2 = check2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 事件监听
        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ok).setOnClickListener(this)

        // 滚轮循环
        findViewById<WheelView>(R.id.wheelView1).setCyclic(true)
        findViewById<WheelView>(R.id.wheelView2).setCyclic(true)

        // 颜色
        val color = context.resources.getColor(R.color.divider)
        findViewById<WheelView>(R.id.wheelView1).setDividerColor(color)
        findViewById<WheelView>(R.id.wheelView1).setLineSpacingMultiplier(2f)
        findViewById<WheelView>(R.id.wheelView1).setAdapter(ArrayWheelAdapter(items1))
        // Wheel one starts on index checked1; with items1 of A, B, C and check1 of 2, it opens on
        // C.
        findViewById<WheelView>(R.id.wheelView1).setCurrentItem(checked1)

        findViewById<WheelView>(R.id.wheelView2).setDividerColor(color)
        findViewById<WheelView>(R.id.wheelView2).setLineSpacingMultiplier(2f)
        findViewById<WheelView>(R.id.wheelView2).setAdapter(ArrayWheelAdapter(items2))
        findViewById<WheelView>(R.id.wheelView2).setCurrentItem(checked2)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.dialog_root) {
            dismiss()
        } else if (id == R.id.tv_ok) {
            // Reads both wheels' positions at the moment of the tap, so lis gets what the user
            // scrolled to, not the initial checked values.
            lis(findViewById<WheelView>(R.id.wheelView1).currentItem, findViewById<WheelView>(R.id.wheelView2).currentItem)
            dismiss()
        }
    }

}

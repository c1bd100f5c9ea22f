/*
 * Binds each String row of a bottom list dialog. The row whose text equals checkItem gets white
 * text, the main colour background and a visible check icon. Every other row is drawn gray on
 * white with the icon gone.
 */
package com.dallalor.core.dialog

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.R

/**
 * 底部列表
 *
 */
class FullListItemAdapter(var checkItem: String? = null) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_full_list_item) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val tvItem = holder.getView<TextView>(R.id.tv_item)
        val r = tvItem.context.resources

        tvItem.text = item
        if (item == checkItem) { // 选中项
            tvItem.setTextColor(Color.WHITE)
            tvItem.setBackgroundColor(r.getColor(R.color.main_color))
            holder.getView<View>(R.id.iv_check).visibility = View.VISIBLE
        } else {
            tvItem.setTextColor(r.getColor(R.color.gray3))
            tvItem.setBackgroundColor(r.getColor(R.color.white))
            holder.getView<View>(R.id.iv_check).visibility = View.GONE
        }
    }
}

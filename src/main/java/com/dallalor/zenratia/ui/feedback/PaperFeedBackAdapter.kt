/*
 * Binds each DataBean to one row, showing its name in tv_item and a checked or unchecked checkbox
 * icon taken from isSelected. The list starts as null and is supplied later through
 * setNewInstance.
 */
package com.dallalor.zenratia.ui.feedback

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DataBean

class PaperFeedBackAdapter : BaseQuickAdapter<DataBean, BaseViewHolder>(
    R.layout.adapter_paper_feed_back, null
) {
    override fun convert(holder: BaseViewHolder, item: DataBean) {
        val containerView = holder.itemView
        // Both branches set the icon, so a reused row never keeps the previous item's state.
        if (item.isSelected) {
            containerView.findViewById<ImageView>(R.id.iv_check).setImageResource(R.drawable.icon_checkbox_yes)
        } else {
            containerView.findViewById<ImageView>(R.id.iv_check).setImageResource(R.drawable.icon_checkbox_no)
        }
        containerView.findViewById<TextView>(R.id.tv_item).text = item.name
    }
}

/*
 * Binds each help question to an adapter_help row. convert runs for each bound row and fills
 * tv_title with the question's title only.
 */
package com.dallalor.zenratia.ui.help

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.HelpBean

/**
 * 帮助中心问题列表
 */
class HelpAdapter : BaseQuickAdapter<HelpBean, BaseViewHolder>(R.layout.adapter_help) {
    override fun convert(holder: BaseViewHolder, item: HelpBean) {
        holder.getView<TextView>(R.id.tv_title).text = item.quTitle
    }
}

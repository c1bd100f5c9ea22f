/*
 * Binds one study record per row as an entry on a vertical timeline: its title, the hour and
 * minute of create_time, and its body prefixed with "--". The top connector is hidden on the first
 * row and the bottom connector on the last row, so the line does not run past either end.
 */
package com.dallalor.zenratia.ui.statistics

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StudyRecordFlowBean

class StudyFlowAdapter : BaseQuickAdapter<StudyRecordFlowBean, BaseViewHolder>(R.layout.adapter_statistics_flow) {
    val sb = StringBuilder()


    /**
     * 子类必须实现抽象方法
     */
    override fun convert(helper: BaseViewHolder, item: StudyRecordFlowBean) {
        val topLine = helper.getView<View>(R.id.top_line)
        val end = helper.getView<View>(R.id.bottom_line)

        val position = helper.layoutPosition
        topLine.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
        // The last row is found by comparing with itemCount - 1, so an existing row only updates
        // its connector when it is rebound.
        end.visibility = if (itemCount -1 == position) View.INVISIBLE else View.VISIBLE
        val convertView = helper.itemView
        convertView.findViewById<TextView>(R.id.tv_type).text = item.title
        convertView.findViewById<TextView>(R.id.tv_time).text = TimeUtil.getHmFormatStr(item.create_time * 1000)
        convertView.findViewById<TextView>(R.id.tv_content).text = "--${item.body}"
    }



}

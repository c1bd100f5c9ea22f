/*
 * Renders each collected-exercise group as a row with "title-body" as its heading and
 * "<collect_num>道题" as its count. One shared StringBuilder is cleared before building each text.
 */
package com.dallalor.zenratia.ui.collect

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ExerciseCollectBean

class CollectAdapter : BaseQuickAdapter<ExerciseCollectBean, BaseViewHolder>
    (R.layout.adapter_exercise_collect) {
    val sb = StringBuilder()
    override fun convert(holder: BaseViewHolder, item: ExerciseCollectBean) {
        val view = holder.itemView
        sb.setLength(0)
        sb.append(item.title)
            .append("-")
            .append(item.body)
        view.findViewById<TextView>(R.id.tv_title).text = sb.toString()
        // Clearing again is needed; without it the count would be appended after the title text.
        sb.setLength(0)
        sb.append(item.collect_num).append("道题")
        view.findViewById<TextView>(R.id.tv_number).text = sb.toString()
    }
}

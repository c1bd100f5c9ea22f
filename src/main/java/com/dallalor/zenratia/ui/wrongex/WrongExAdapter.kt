/*
 * Binds each ExerciseWrongBean to one row of adapter_exercise_collect: the title is title and body
 * joined by a hyphen, and the count is wrong_num followed by a fixed suffix.
 */
package com.dallalor.zenratia.ui.wrongex

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ExerciseWrongBean
import kotlinx.android.synthetic.main.adapter_exercise_collect.view.*

class WrongExAdapter : BaseQuickAdapter<ExerciseWrongBean, BaseViewHolder>(R.layout.adapter_exercise_collect) {

    val sb = StringBuilder()

    override fun convert(holder: BaseViewHolder, item: ExerciseWrongBean) {
        holder.itemView.apply {

            // One builder is shared by all rows, so it is cleared before each text is built.
            sb.setLength(0)
            sb.append(item.title).append("-").append(item.body)
            tv_title.text = sb.toString()
            sb.setLength(0)
            sb.append(item.wrong_num).append("道题")
            tv_number.text = sb.toString()

        }
    }
}

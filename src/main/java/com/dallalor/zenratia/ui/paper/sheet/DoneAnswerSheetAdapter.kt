/*
 * Draws the result sheet of a finished paper. Each AnswerResultBean becomes a cell numbered from
 * its position, so the first cell shows 1. Each cell is coloured by result, using the same
 * drawables and rules as AnswerSheetAdapter's result mode. DoneGroupAnswerSheetAdapter builds one
 * of these for each group.
 */
package com.dallalor.zenratia.ui.paper.sheet

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.AnswerResultBean

class DoneAnswerSheetAdapter : BaseQuickAdapter<AnswerResultBean, BaseViewHolder>(R.layout.adapter_answer_sheet) {

    val colorCorrect = HlsApp.appContext.resources.getColor(R.color.paper_correct)
    val colorError = HlsApp.appContext.resources.getColor(R.color.paper_error)
    val colorNotDone = HlsApp.appContext.resources.getColor(R.color.paper_not_done)
    val colorUnknown = HlsApp.appContext.resources.getColor(R.color.paper_unknown)
    val textColorDone = HlsApp.appContext.resources.getColor(R.color.white)

    override fun convert(holder: BaseViewHolder, item: AnswerResultBean) {
        val tvAnswer = holder.getView<TextView>(R.id.tv_cell)
        tvAnswer.text = (holder.layoutPosition + 1).toString()
        // A result of 1 is drawn as correct and -1 as wrong; null or any other value gets the
        // unknown circle with colorUnknown text.
        val status = item.result
        when (status) {
            1 -> {
                tvAnswer.setBackgroundResource(R.drawable.circle_answer_correct)
                tvAnswer.setTextColor(textColorDone)
            }
            -1 -> {
                tvAnswer.setBackgroundResource(R.drawable.circle_answer_error)
                tvAnswer.setTextColor(textColorDone)
            }
            else -> {
                tvAnswer.setBackgroundResource(R.drawable.circle_answer_unknown)
                tvAnswer.setTextColor(colorUnknown)
            }
        }
    }


}

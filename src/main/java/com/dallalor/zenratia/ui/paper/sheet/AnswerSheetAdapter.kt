/*
 * Renders one numbered circle per question, with its look chosen by doType. In mode 0 it marks
 * answered versus unanswered. In mode 1 it marks correct, wrong or unknown from the recorded
 * result. Any other value highlights only the cell at curIndex. Colours are read once from
 * application resources when the adapter is built. GroupAnswerSheetAdapter creates one of these
 * per question group and passes its own doType down.
 */
package com.dallalor.zenratia.ui.paper.sheet

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PaperQuestionItemBean

class AnswerSheetAdapter(var doType: Int) : BaseQuickAdapter<PaperQuestionItemBean, BaseViewHolder>(R.layout.adapter_answer_sheet) {
    /**
     * Position of the highlighted cell in browse mode. -1 matches no position, so nothing is
     * highlighted until it is set, and rows must be rebound to show a change.
     */
    var curIndex = -1

    val colorCorrect = HlsApp.appContext.resources.getColor(R.color.paper_correct)
    val colorError = HlsApp.appContext.resources.getColor(R.color.paper_error)
    val colorNotDone = HlsApp.appContext.resources.getColor(R.color.paper_not_done)
    val colorUnknown = HlsApp.appContext.resources.getColor(R.color.paper_unknown)
    val textColorDone = HlsApp.appContext.resources.getColor(R.color.white)

    override fun convert(holder: BaseViewHolder, item: PaperQuestionItemBean) {
        val tvAnswer = holder.getView<TextView>(R.id.tv_cell)
        //试卷题目有序号
        if (item.index != null) {
            tvAnswer.text = item.index.toString()
        } else {
            // Fallback numbering uses layoutPosition, so position 0 shows 1, and numbering
            // restarts at 1 in each group's adapter.
            tvAnswer.text = (holder.layoutPosition + 1).toString()//要从1开始排序
        }

        when (doType) {
            //答题模式
            0 -> {

                // An objective question counts as done once any cardAnswer exists; other questions
                // also need cardAnswer.result to be non-null. For example, a subjective question
                // whose cardAnswer has a null result still shows as not done.
                val isDone = if (item.isObjective()) {
                    item.cardAnswer != null
                } else {
                    item.cardAnswer?.result != null
                }
                if (isDone)
                {
                    tvAnswer.setBackgroundResource(R.drawable.circle_answer_done)
                    tvAnswer.setTextColor(textColorDone)
                } else
                {
                    tvAnswer.setBackgroundResource(R.drawable.circle_answer_not_done)
                    tvAnswer.setTextColor(colorNotDone)
                }
            }
            //答题结果模式
            1 -> {
                // Only result 1 and result -1 get the correct and error circles. A null result,
                // from no cardAnswer or none recorded, or any other value falls to the unknown
                // style.
                val status = item.cardAnswer?.result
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
            else -> {
                // 试卷浏览模式
                if (holder.layoutPosition == curIndex) {
                    tvAnswer.setBackgroundResource(R.drawable.shape_oval_main_color)
                    tvAnswer.setTextColor(Color.WHITE)
                } else {
                    tvAnswer.setBackgroundResource(R.drawable.circle_answer_unknown)
                    tvAnswer.setTextColor(colorUnknown)
                }
            }

        }
    }
}

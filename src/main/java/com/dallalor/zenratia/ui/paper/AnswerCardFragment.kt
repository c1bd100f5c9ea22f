// BaseQuickAdapter.data 的 setter 为 internal
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dallalor.zenratia.ui.paper

import android.content.DialogInterface
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.dallalor.core.base.BaseFragment
import com.dallalor.core.dialog.IDialog
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PaperStructBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.FragmentContainerActivity
import com.dallalor.zenratia.ui.paper.sheet.AnswerSheetAdapter
import com.dallalor.zenratia.ui.paper.sheet.GroupAnswerSheetAdapter
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity

import kotlinx.android.synthetic.main.fragment_answer_card.*

class AnswerCardFragment : BaseFragment(), View.OnClickListener {
    // The counters are rebuilt from the activity's question list on every updateView call, so they
    // are never accumulated across calls; allCount is simply that list's size.
    var allCount: Int = 0
    var doneCount: Int = 0
    var correctCount: Int = 0
    var errorCount: Int = 0      //错误的答案
    var notDoneCount: Int = 0 // allCount减去其他计数 用于未做的答案
    var sheetAdapter: AnswerSheetAdapter? = null
    var groupSheetAdapter: GroupAnswerSheetAdapter? = null
    // One shared buffer builds every count label, and updateView clears it with setLength(0)
    // before each label so no text from the previous label carries over.
    val sb = StringBuilder()
    var doType: Int = 0 //0 做卷 1报告
    var openVip = false //非会员点击提交答案时提示开通会员
    // When this is set before initData runs, the card shows a single-column grouped list built
    // from its structure instead of the flat six-column grid.
    var paperStructBean: PaperStructBean? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_answer_card
    }

    override fun initData() {
        super.initData()
        // The host is cast to PaperGroupActivity here and in every other method, so showing this
        // fragment in any other activity throws ClassCastException.
        doType = (activity as PaperGroupActivity).mParams.doType
        var hasMainQuestion = false
        if (paperStructBean == null) {
            recycler_view.layoutManager = GridLayoutManager(activity, 6)
            sheetAdapter = AnswerSheetAdapter(doType)
            // The grid uses the activity's own question list, so the position a tap reports is the
            // same index that clickPosition expects.
            sheetAdapter!!.data = (activity as PaperGroupActivity).mPaperArrList!!
            recycler_view.adapter = sheetAdapter
            sheetAdapter?.setOnItemClickListener { _, _, position ->
                clickItem(position)
            }
        } else {
            recycler_view.layoutManager = LinearLayoutManager(activity)
            // The grouped adapter hands back a question object rather than an index, so its
            // position is found with indexOf in the activity's flat list; a question missing from
            // that list gives -1.
            groupSheetAdapter = GroupAnswerSheetAdapter(doType) {
                val position = (activity as PaperGroupActivity).mPaperArrList!!.indexOf(it)
                (activity as PaperGroupActivity).clickPosition(position)
            }
            groupSheetAdapter!!.data = paperStructBean!!.structure
            recycler_view.adapter = groupSheetAdapter
        }
        when (doType) {
            0 -> {
                ll_doing_count.visibility = View.VISIBLE
                ll_done_count.visibility = View.GONE
                tv_submit_answer.visibility = View.VISIBLE

                // A user with no member type, where the params allow more than zero experience
                // uses, sees the submit button as a membership prompt; openVip then reroutes the
                // click and stops updateView from toggling the button.
                if (NetDataManager.getMemberType().isNullOrEmpty()
                    && (activity as PaperGroupActivity).mParams.allowExpNum > 0
                ) {
                    tv_submit_answer.text = "开通会员，查看报告"
                    openVip = true
                }
                // This is true as soon as any question is not objective. For example, ten
                // objective questions plus one subjective one give true and show tv_submit_desc.
                // In report mode and every other mode it stays false, so the description stays
                // hidden.
                hasMainQuestion = (activity as PaperGroupActivity).mPaperArrList!!.all {
                    it.isObjective()
                }.not()
            }
            1 -> {
                ll_doing_count.visibility = View.GONE
                ll_done_count.visibility = View.VISIBLE
                tv_submit_answer.visibility = View.GONE
            }
            else -> {
                ll_doing_count.visibility = View.GONE
                ll_done_count.visibility = View.GONE
                tv_submit_answer.visibility = View.GONE
            }
        }
        if (hasMainQuestion) {
            tv_submit_desc.visibility = View.VISIBLE
        } else {
            tv_submit_desc.visibility = View.GONE
        }
        // This fills the count labels once the layout and adapters are in place.
        updateView()
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_submit_answer.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.zenratia.epaper.R.id.tv_submit_answer -> {
                if (openVip) {
                    FragmentContainerActivity.start(
                        activity,
                        FragmentContainerActivity.TYPE_MEMBER_INFO
                    )
                } else {
                    // Only the positive button finishes the paper; a negative choice or a
                    // dismissed dialog leaves the paper open.
                    IDialog.getInstance().showChooseDialog(
                        activity,
                        null,
                        "确认提交？",
                        true
                    ) {
                        if (DialogInterface.BUTTON_POSITIVE == it) {
                            (activity as PaperGroupActivity).finishPaper()
                        }
                    }
                }
            }
        }
    }


    /**
     * 点击答题卡中的题目
     */
    private fun clickItem(position: Int) {
        (activity as PaperGroupActivity).clickPosition(position)
    }

    // This refreshes the list and recounts everything from scratch, so it can be called again
    // after any answer changes.
    fun updateView() {
        recycler_view.adapter?.notifyDataSetChanged()
        val paperList = (activity as PaperGroupActivity).mPaperArrList!!
        allCount = paperList.size
        correctCount = 0
        errorCount = 0
        notDoneCount = 0
        doneCount = 0
        if (doType == 0) {
            paperList.forEach {
                // An objective question counts as done once it has any cardAnswer, but any other
                // question counts only once its cardAnswer has a result. For example, with 5
                // questions, 3 answered objective ones and 1 subjective one whose result is null
                // give done 3 and not done 2.
                if (if (it.isObjective()) it.cardAnswer != null else it.cardAnswer?.result != null) {
                    doneCount++
                }
            }
            notDoneCount = allCount - doneCount
            sb.setLength(0)
            sb.append("未做").append("(").append(notDoneCount).append(")")
            tv_doing_not_done.text = sb.toString()

            sb.setLength(0)
            sb.append("已做").append("(").append(doneCount).append(")")
            tv_doing_done.text = sb.toString()
            if (!openVip) {
                // Submit is enabled only after at least one answer. In membership-prompt mode the
                // button stays as it is, so it always leads to the member page.
                tv_submit_answer.isEnabled = doneCount > 0
            }

        } else if (doType == 1) {
            paperList.forEach {
                // A result of 1 is correct and -1 is wrong; any other value, or a missing
                // cardAnswer, ends up in not done. For example, 10 questions with six 1s and two
                // -1s give 6 correct, 2 wrong and 2 not done.
                when (it.cardAnswer?.result) {
                    1 -> {
                        correctCount++
                    }
                    -1 -> {
                        errorCount++
                    }
                }
            }
            notDoneCount = allCount - correctCount - errorCount
            sb.setLength(0)
            sb.append("正确").append("(").append(correctCount).append(")")
            tv_correct_count.text = sb.toString()

            sb.setLength(0)
            sb.append("错误").append("(").append(errorCount).append(")")
            tv_error_count.text = sb.toString()

            sb.setLength(0)
            sb.append("未做").append("(").append(notDoneCount).append(")")
            tv_not_done_count.text = sb.toString()
        }
    }
}

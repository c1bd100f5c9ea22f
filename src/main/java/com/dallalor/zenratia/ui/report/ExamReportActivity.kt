/*
 * Shows the result report for one answered card: it reads a card ID from the intent, asks
 * PaperViewModel for the result, and the observer registered in bindEvent stores the returned
 * AnswerCardResultBean and calls fillData to fill the score, time, ranking and answer-sheet views.
 * fillData and onClick both dereference answerResultBean with !!, so they rely on a result having
 * arrived. fillData also recomputes errorCount, which onClick checks before it opens error
 * analysis. The StringBuilder sb is shared by every label built in fillData.
 */
package com.dallalor.zenratia.ui.report

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.AnswerCardResultBean
import com.dallalor.zenratia.bean.AnswerResultBean
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.paper.sheet.DoneAnswerSheetAdapter
import com.dallalor.zenratia.ui.paper.sheet.DoneGroupAnswerSheetAdapter
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.PaperViewModel
import kotlinx.android.synthetic.main.activity_exam_report.*
import java.text.DecimalFormat

class ExamReportActivity : BaseActivity(), View.OnClickListener {

    /**
     * Null until the answer-card LiveData emits; every later read uses !!.
     */
    var answerResultBean: AnswerCardResultBean? = null

    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * Recounted on each fillData call from log entries whose result is -1.
     */
    var errorCount = 0

    /**intent**/
    var cardID: String? = null

    private val paperViewModel: PaperViewModel by lazy {
        ViewModelProvider(this)[PaperViewModel::class.java]
    }

    override fun initData() {
        super.initData()

        // Read from the "arg" extra; refreshData applies !!, so a missing extra throws there.
        cardID = intent.getStringExtra("arg")

        //load
        loadPageHolder = LoadPageHolder(fl_container)
        // The loading page stays up until the error or result LiveData emits, and background
        // clicks are disabled while it does.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        loadPageHolder.setBackgroundClickEnable(false)

        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()

        tv_all_analysis.setOnClickListener(this)
        tv_error_analysis.setOnClickListener(this)

        // Any error emission switches to the error page, whatever was shown before.
        paperViewModel.errorLiveData.observe(this) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
        }
        paperViewModel.answerCardResultLiveData.observe(this) { answerResultBean ->
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            this.answerResultBean = answerResultBean
            fillData()
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_exam_report

    override fun refreshData() {
        paperViewModel.getAnswerCardResultData(cardID!!)
    }

    /**
     * Reused for several labels: it is either cleared with setLength(0) or handed to
     * AppUtil.formatTimeInfo before each use.
     */
    val sb = StringBuilder()
    fun fillData() {
        val paper = answerResultBean!!.paper

        var paperScore = paper.paperScore
        // A total below 1 falls back to 150, so the progress max is never zero; for example, a
        // paperScore of 0 gives max 150 and the label "总分150".
        if (paperScore < 1) {
            paperScore = 150
        }

        progress_circular.max = paperScore
        // cardScore is text, so it is parsed and truncated: "87.5" becomes 87, and non-numeric
        // text throws NumberFormatException.
        progress_circular.progress = paper.cardScore.toDouble().toInt()

        tv_paper_name.text = answerResultBean!!.body
        tv_score.text = paper.cardScore
        tv_score_total.text = "总分$paperScore"

        //成绩
        tv_my_score.text = paper.cardScore
        tv_avg_score.text = paper.avgScore
        tv_max_score.text = paper.maxScore
        val format = DecimalFormat("00")
        // The time values are multiplied by 1000 before formatting, for the user's time here and
        // the average time below.
        AppUtil.formatTimeInfo(paper.useTime * 1000, sb, format, true)
        tv_my_time.text = sb.toString()

        AppUtil.formatTimeInfo(paper.avgUseTime * 1000, sb, format, true)
        tv_avg_time.text = sb

        if (paper.rankList == null || paper.rankList.isEmpty()) {
            ll_rank.visibility = View.GONE
        } else {
            //排名
            if (paper.rank > 65) {
                ll_my_rank.visibility = View.VISIBLE
                sb.setLength(0)
                tv_my_rank.text = sb.append("第").append(paper.rank).append("名").toString()
                tv_rank_score.text = paper.cardScore
                AppUtil.formatTimeInfo(paper.useTime * 1000, sb, format, true)
                tv_rank_time.text = sb.toString()
            } else {
                ll_my_rank.visibility = View.GONE
            }

            val rankAdapter = RankUserAdapter()
            rankAdapter.setNewInstance(paper.rankList)

            rv_rank.adapter = rankAdapter

            val mDiv = resources.getDimensionPixelSize(R.dimen.divider)
            // The divider is hidden before the first item and drawn after the last.
            val recyclerViewItemDecoration = RecyclerViewItemDecoration.Builder(mThis)
                .color(resources.getColor(R.color.divider))
                .thickness(mDiv)
                .firstLineVisible(false)
                .lastLineVisible(true)
                .create()
            rv_rank.addItemDecoration(recyclerViewItemDecoration)
        }

        if (paper.structure?.isNotEmpty() == true) {
            //题型分析
            for (i in answerResultBean!!.paper.structure.size - 1 downTo 0) {
                if (answerResultBean!!.paper.structure[i].questions == null ||
                    answerResultBean!!.paper.structure[i].questions.isEmpty()
                ) {
                    answerResultBean!!.paper.structure.removeAt(i)
                }
            }
            //填充对应答案
            paper.structure?.also {
                for (info in it) {
                    // Each group gets a fresh result list, and every question ID in the group is
                    // mapped to its log entry through getAnswerResultBean.
                    info.ansResultArr = arrayListOf()

                    val questions = info.questions ?: continue

                    questions.forEach { i ->
                        info.ansResultArr.add(getAnswerResultBean(i.toString()))
                    }
                }
            }

            // Grouped papers use a vertical list of sections; otherwise a non-empty log is shown
            // as a 6-column grid, and with neither the sheet adapter is left unset.
            val groupSheetAdapter = DoneGroupAnswerSheetAdapter()
            recycler_view.layoutManager = LinearLayoutManager(mThis)
            recycler_view.adapter = groupSheetAdapter
            groupSheetAdapter.setNewInstance(answerResultBean!!.paper.structure)
            groupSheetAdapter.notifyDataSetChanged()
        } else if (!answerResultBean!!.log.isNullOrEmpty()) {
            val sheetAdapter = DoneAnswerSheetAdapter()
            recycler_view.layoutManager = GridLayoutManager(mThis, 6)
            recycler_view.adapter = sheetAdapter

            sheetAdapter.setNewInstance(answerResultBean!!.log)
            sheetAdapter.notifyDataSetChanged()
        }

        // Entries whose result is neither 1 nor -1 count as neither right nor wrong.
        errorCount = 0
        var rightCount = 0

        answerResultBean!!.log?.forEach {
            if (it?.result == 1) {
                rightCount++
            } else if (it?.result == -1) {
                errorCount++
            }
        }

        val doneCount = rightCount + errorCount
        // Unanswered is the total minus the answered; for example, 20 questions with 12 right and
        // 5 wrong give 3.
        val notDoneCount = answerResultBean!!.question_num - doneCount

        sb.setLength(0)
        tv_correct_count.text = sb.append("正确(").append(rightCount).append(")").toString()

        sb.setLength(0)
        tv_error_count.text = sb.append("错误(").append(errorCount).append(")").toString()

        sb.setLength(0)
        tv_not_done_count.text = sb.append("未做(").append(notDoneCount).append(")").toString()
    }

    /**
     * Linear search by questionID; when nothing matches it returns an empty AnswerResultBean, so
     * every question still gets an entry.
     */
    fun getAnswerResultBean(id: String): AnswerResultBean {
        for (bean in answerResultBean!!.log) {
            if (bean.questionID == id) {
                return bean
            }
        }

        return AnswerResultBean()
    }

    override fun onClick(v: View) {
        val bean = PaperMainBean()

        // parseErr 0 reviews every question and 1 reviews only wrong ones; the error button shows
        // a toast and stops when errorCount is 0.
        when (v.id) {
            com.zenratia.epaper.R.id.tv_all_analysis -> {
                bean.parseErr = 0
            }
            com.zenratia.epaper.R.id.tv_error_analysis -> {
                if (errorCount == 0) {
                    ToastUtil.showToastShort("本次练习没有错题")
                    return
                }
                bean.parseErr = 1
            }
        }

        bean.province = answerResultBean!!.province
        bean.course = answerResultBean!!.course
        bean.cardID = cardID
        bean.doType = 1
        // Set from station; the else branch below clears it, which blocks navigation for unknown
        // stations.
        bean.paperType = answerResultBean!!.station
        bean.useTime = answerResultBean!!.paper.useTime.toInt()

        val body = answerResultBean!!.review.body
        // "random" needs no extra fields beyond the common ones already set.
        when (answerResultBean!!.station) {
            "random" -> {
            }

            "test", "past" -> {
                bean.paperID = body.paperStoreID
                val action = answerResultBean!!.review.action
                if (action != "paper/exam" && action != "paper/paper") {
                    // Drops the first six characters of action, so "paper/xyz" gives "xyz"; an
                    // action shorter than six characters would throw.
                    bean.paperMold = action.substring(6)
                } else {
                    bean.paperMold = "paper"
                }
            }

            "type" -> {
                bean.exerciseType = body.type
            }

            "knowledge" -> {
                bean.knowledge = body.knowledge
            }
            else -> {
                bean.paperType = null
            }
        }

        // Navigates only when paperType is non-empty, and otherwise shows a "not available yet"
        // toast.
        if (bean.paperType != null && bean.paperType!!.isNotEmpty()) {
            PaperGroupActivity.start(mThis, bean)
        } else {
            ToastUtil.showToastShort("暂时不能查看")
        }
    }
}

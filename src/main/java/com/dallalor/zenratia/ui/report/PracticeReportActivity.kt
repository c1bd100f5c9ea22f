/*
 * Shows the result report of one answer card. initData reads the card ID from the intent, puts the
 * page in its loading state and asks PaperViewModel for the result, and the observers set in
 * bindEvent switch the page to error or success. On success the result is stored in
 * answerResultBean, and fillData draws one of two views: a per-group score view when the paper has
 * question groups, or otherwise a flat right-count view with a grid of answer logs. fillData then
 * counts right, wrong and undone answers. The two analysis buttons read that stored result and
 * errorCount to open PaperGroupActivity, so they rely on a result having arrived.
 */
package com.dallalor.zenratia.ui.report

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dinuscxj.progressbar.CircleProgressBar
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.AnswerCardResultBean
import com.dallalor.zenratia.bean.AnswerResultBean
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.paper.sheet.DoneAnswerSheetAdapter
import com.dallalor.zenratia.ui.paper.sheet.DoneGroupAnswerSheetAdapter
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity
import com.dallalor.zenratia.viewmodel.PaperViewModel

class PracticeReportActivity : BaseActivity(), View.OnClickListener {
    private val paperViewModel: PaperViewModel by lazy {
        ViewModelProvider(this).get(PaperViewModel::class.java)
    }
    /**
     * Read from the intent's "arg" extra in initData and sent to the view model on each refresh;
     * refreshData asserts it is non-null.
     */
    var cardID: String? = null
    /**
     * Set by the answer-card observer just before fillData runs; fillData, getAnswerResultBean and
     * onClick dereference it with !!.
     */
    var answerResultBean: AnswerCardResultBean? = null
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Shared scratch buffer; each use clears it with setLength(0) before building a label.
     */
    val sb = StringBuilder()
    /**
     * Count of log entries whose result is -1, recomputed by each fillData call; onClick uses zero
     * to block the wrong-answer analysis.
     */
    var errorCount = 0
    override fun getLayoutResId(): Int {
        return R.layout.activity_practice_report
    }

    override fun initData() {
        super.initData()
        cardID = intent.getStringExtra("arg")
        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container), emptyArray())
        // The page stays in the loading state until one of the observers in bindEvent switches it
        // to error or success.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        loadPageHolder.setBackgroundClickEnable(false)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_all_analysis).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_error_analysis).setOnClickListener(this)
        paperViewModel.errorLiveData.observe(this) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
        }
        // Each result that is delivered replaces the stored bean and redraws the whole report.
        paperViewModel.answerCardResultLiveData.observe(
            this
        ) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            answerResultBean = it
            fillData()
        }
    }

    // the adapter's data setter is internal to the adapter library
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun fillData() {
        // The groups decide the layout: a non-empty structure gives the grouped score view, and
        // anything else gives the flat right-count view.
        if (answerResultBean?.paper?.structure != null && answerResultBean?.paper?.structure?.isNotEmpty()!!) {
            var paperScore = answerResultBean!!.paper.paperScore;
            // A paper score below 1 is replaced by 150 so the circle gets a positive maximum; for
            // example, 0 becomes 150, while 120 is kept.
            if (paperScore < 1) {
                paperScore = 150
            }
            findViewById<CircleProgressBar>(R.id.progress_circular).max = paperScore
            // cardScore is text, so it is parsed as a double and then truncated; for example,
            // "87.5" gives a progress of 87.
            findViewById<CircleProgressBar>(R.id.progress_circular).progress =
                answerResultBean!!.paper.cardScore.toDouble().toInt()
            findViewById<TextView>(R.id.tv_paper_name).text = answerResultBean!!.body
            findViewById<TextView>(R.id.tv_cur_score).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_correct_num).text =
                answerResultBean!!.paper.cardScore
            findViewById<TextView>(R.id.tv_total_num).text = "总分$paperScore"
            // drop groups without questions
            for (i in answerResultBean!!.paper.structure.size - 1 downTo 0) {
                val list = answerResultBean!!.paper.structure[i].questions
                if (list == null || list.isEmpty())
                    answerResultBean!!.paper.structure.removeAt(i)
            }
            // Each remaining group gets a fresh result list with one entry per question, in
            // question order, matched from the log by the question's string form.
            answerResultBean?.paper?.structure?.forEach {
                it.ansResultArr = ArrayList<AnswerResultBean>()
                it.questions?.forEach { ques ->
                    it.ansResultArr.add(getAnswerResultBean(ques.toString()))
                }
            }
            // Grouped view: one row per group, in a vertical list.
            val adapter = DoneGroupAnswerSheetAdapter()
            findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
                LinearLayoutManager(mThis)
            findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
            adapter.setNewInstance(answerResultBean!!.paper.structure)
            adapter.notifyDataSetChanged()
        } else {
            findViewById<TextView>(R.id.tv_paper_name).text = "答对情况"
            findViewById<TextView>(R.id.tv_cur_score).visibility = View.GONE

            // Flat view: the circle shows right answers out of all questions, for example 7 of 10.
            findViewById<CircleProgressBar>(R.id.progress_circular).max =
                answerResultBean!!.question_num
            findViewById<CircleProgressBar>(R.id.progress_circular).progress =
                answerResultBean!!.right_num
            findViewById<TextView>(R.id.tv_correct_num).text =
                answerResultBean!!.right_num.toString()
            sb.setLength(0)
            sb.append("共").append(answerResultBean!!.question_num).append("题")
            findViewById<TextView>(R.id.tv_total_num).text =
                sb.toString()
            // The grid is filled only when there is log data; otherwise the recycler view keeps
            // whatever adapter it already had.
            if (answerResultBean?.log != null && answerResultBean?.log?.isNotEmpty()!!) {
                val adapter = DoneAnswerSheetAdapter()
                findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
                    GridLayoutManager(mThis, 6)
                findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
                adapter.setNewInstance(answerResultBean!!.log)
                adapter.notifyDataSetChanged()
            }
        }
        // The counts run for both layouts. Log entries with result 1 count as right and -1 as
        // wrong, while any other value, including null, counts as neither.
        var rightCount = 0
        errorCount = 0;
        answerResultBean?.log?.forEach { item ->
            when (item?.result) {
                1 -> rightCount++
                -1 -> errorCount++
            }
        }
        // Questions without a right or wrong log entry count as undone; for example, 20 questions
        // with 12 right and 5 wrong leave 3.
        val notDoneCount = answerResultBean!!.question_num - rightCount - errorCount
        sb.setLength(0)
        sb.append("正确(").append(rightCount).append(")")
        findViewById<TextView>(R.id.tv_correct_count).text = sb.toString()
        sb.setLength(0)
        sb.append("错误(").append(errorCount).append(")")
        findViewById<TextView>(R.id.tv_error_count).text = sb.toString()
        sb.setLength(0)
        sb.append("未做(").append(notDoneCount).append(")")
        findViewById<TextView>(R.id.tv_not_done_count).text = sb.toString()
    }

    /**
     * Searches the log in order and returns the first entry with the given question ID; with no
     * match it returns a new empty AnswerResultBean, so every question still gets an entry.
     */
    fun getAnswerResultBean(id: String): AnswerResultBean {
        for (subLog in answerResultBean!!.log) {
            if (subLog.questionID == id)
                return subLog
        }
        return AnswerResultBean()
    }

    /**
     * Called from initData; the result comes back through the observers set in bindEvent.
     */
    override fun refreshData() {
        paperViewModel.getAnswerCardResultData(cardID!!)
    }


    override fun onClick(v: View) {
        val reqBean = PaperMainBean()
        when (v.id) {
            // The full analysis sets parseErr to 0. The wrong-answer analysis sets it to 1, but
            // first stops with a toast when the last count found no wrong answers.
            com.zenratia.epaper.R.id.tv_all_analysis -> reqBean.parseErr = 0
            com.zenratia.epaper.R.id.tv_error_analysis -> {
                if (errorCount == 0) {
                    ToastUtil.showToastShort("本次练习没有错题")
                    return
                }
                reqBean.parseErr = 1
            }
        }
        val review = answerResultBean!!.review
        val body1 = review.body
        reqBean.province = answerResultBean!!.province
        reqBean.course = answerResultBean!!.course
        reqBean.cardID = cardID
        reqBean.doType = 1
        reqBean.paperType = answerResultBean!!.station
        // The station decides which review fields identify the questions. paperType starts as the
        // station and is cleared for unknown stations, so the check below shows a toast instead of
        // opening the next screen.
        when (answerResultBean!!.station) {
            "past", "test" -> {
                reqBean.paperID = body1.paperStoreID
                val action = review.action
                // Exam and paper actions both map to the mold "paper"; any other action uses its
                // text after the first six characters as the mold.
                if ("paper/exam" == action || "paper/paper" == action) {
                    reqBean.paperMold = "paper"
                } else {
                    reqBean.paperMold = action.substring(6)
                }
            }
            "type" -> reqBean.exerciseType = body1!!.type
            "knowledge" -> reqBean.knowledge = body1.knowledge
            "random" -> {
            }
            else -> reqBean.paperType = null
        }
        // The next screen opens whenever paperType is non-empty, which includes "random", where
        // only the shared fields are set.
        if (!reqBean.paperType.isNullOrEmpty())
            PaperGroupActivity.start(mThis, reqBean)
        else
            ToastUtil.showToastShort("暂时不能查看")
    }
}

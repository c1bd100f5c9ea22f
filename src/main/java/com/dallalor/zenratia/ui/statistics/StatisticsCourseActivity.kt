/*
 * Shows one course's study statistics: a line chart of daily values, the user's totals beside the
 * best ones, and a list of study records grouped by day. start passes the course ID and name as
 * the "arg" and "arg1" extras. initData reads them, builds the list, share button and loading
 * holder, then calls refreshData. refreshData asks PaperExViewModel for the statistics, and the
 * result comes back through the LiveData observers registered in bindEvent. Those observers set
 * the load state and then draw the chart, group the history into flows and datas, and fill the
 * number views, in that order. Tapping a group's report view opens DailyStatisticsActivity for
 * that day, and the submit view opens StudyFlowActivity.
 */
package com.dallalor.zenratia.ui.statistics

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StatisticsFlowGroupBean
import com.dallalor.zenratia.bean.StatisticsIndexBean
import com.dallalor.zenratia.bean.StudyRecordBean
import com.dallalor.zenratia.bean.StudyRecordFlowBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.share.ShareDialog
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.QQUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PaperExViewModel
import com.tencent.tauth.Tencent
import kotlinx.android.synthetic.main.activity_statistics_course.*

import java.math.RoundingMode
import java.text.DecimalFormat

class StatisticsCourseActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the intent extras in initData; courseID is dereferenced with !! in refreshData,
     * clickChild and onClick, so a launch without "arg" throws there.
     */
    var courseID: String? = null
    var courseName: String? = null

    companion object {
        /**
         * Puts the course ID under "arg" and the name under "arg1"; initData reads these same
         * keys, so both sides must change together.
         */
        fun start(context: Context, courseID: String, courseName: String) {
            val intent = Intent(context, StatisticsCourseActivity::class.java)
            intent.putExtra("arg", courseID)
            intent.putExtra("arg1", courseName)
            context.startActivity(intent)
        }
    }

    /**
     * Created on first use and scoped to this activity, so the request in refreshData and the
     * observers in bindEvent share one instance.
     */
    private val paperExViewModel: PaperExViewModel by lazy {
        ViewModelProvider(this).get(PaperExViewModel::class.java)
    }

    override fun getLayoutResId() = R.layout.activity_statistics_course

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands every activity result to the Tencent SDK with a QQUtil.BaseUIListener, so results
        // returning from QQ reach that listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, QQUtil.BaseUIListener())
    }

    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Last emitted statistics; initChart and fillStatisticsData read it, and fillStatisticsData
     * uses !!, so both run only after the observer has stored it.
     */
    var statisticsIndexBean: StatisticsIndexBean? = null
    var adapter: StudyFlowGroupAdapter? = null
    /**
     * Raw study records from the response history, in response order; processFlowData groups them
     * into datas.
     */
    var flows: ArrayList<StudyRecordFlowBean>? = null

    var tv_share: TextView? = null

    override fun initData() {
        super.initData()
        courseID = this.intent.getStringExtra("arg")
        courseName = this.intent.getStringExtra("arg1")

        titlebar.setTitle("$courseName-统计")

        adapter = StudyFlowGroupAdapter()
        recycler_view.adapter = adapter

        // Transparent dividers of vertical_margin thickness, also before the first and after the
        // last row, act as spacing between the grouped rows.
        val dimension = this.resources.getDimensionPixelSize(R.dimen.vertical_margin)
        val helper = RecyclerViewItemDecoration.Builder(mThis).color(Color.TRANSPARENT)
                .thickness(dimension).firstLineVisible(true).lastLineVisible(true).create()
        recycler_view.addItemDecoration(helper)

        // Reuses the title bar's right text view as the share button; without one, tv_share stays
        // null and every later safe call on it does nothing.
        titlebar?.tv_right?.also {
            tv_share = it
            it.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_title_share, 0)
        }

        tv_share?.text = " "
        tv_share?.setBackgroundColor(Color.TRANSPARENT)

        flows = ArrayList()

        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(false)
        refreshData()

    }

    override fun bindEvent() {
        super.bindEvent()
        tv_submit.setOnClickListener(this)
        // tv_share and adapter are assigned in initData; if either is still null here, the safe
        // calls skip these registrations.
        tv_share?.setOnClickListener {
            val shareUrl = StringBuilder()
            shareUrl.setLength(0)
            val user = NetDataManager.getUserInfoBean()!!
            var phoneNum = user.telephone
            // For an 11-character number, characters 0-2 and 7-10 stay and the middle four become
            // ****; numbers of 8 or fewer characters are sent unchanged.
            if (phoneNum != null && phoneNum.isNotEmpty() && phoneNum.length > 8) {
                phoneNum = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7)
            }

            // The query carries the stored location_id, the course ID and name, the stored userID
            // and the masked phone, appended as they are.
            shareUrl.append("https://share.example/share/index.html#/pages/shareStatistics/shareStatistics?")
            shareUrl.append("provinceID=").append(SharePreferencesUtil.getString("location_id"))
            shareUrl.append("&courseID=").append(courseID)
            shareUrl.append("&courseName=").append(courseName)
            shareUrl.append("&userID=").append(SharePreferencesUtil.getString("userID"))
            shareUrl.append("&userPhone=").append(phoneNum)
            LogUtil.writeDebug("分享链接:$shareUrl")
            val dialog = ShareDialog(mThis, "这是我${courseName}的学习统计", "题小帮是知学堂旗下在线学习平台", shareUrl.toString())
            dialog.show()
        }
        adapter?.setOnItemChildClickListener { _, view, position ->
            this.clickChild(position)
        }
        // Only taps on tv_show_report inside a row reach clickChild, with that row's index in
        // datas.
        adapter?.addChildClickViewIds(com.zenratia.epaper.R.id.tv_show_report)

        // An error emission only switches the page to the error state; no data views change.
        paperExViewModel.errorLiveData.observe(this, Observer {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
        })

        paperExViewModel.statisticsIndexLiveData.observe(this, Observer { data: StatisticsIndexBean? ->
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            // A null emission throws here. The bean is stored before initChart and
            // fillStatisticsData run, because both read the field.
            statisticsIndexBean = data!!
            tv_share?.visibility = View.VISIBLE

            initChart()
            // A null or empty history hides the submit view and shows the empty-study hint;
            // otherwise the records are appended to flows and grouped.
            if (data.history?.isNotEmpty() == true) {
                flows?.addAll(data.history)

                processFlowData()

                tv_submit.visibility = View.VISIBLE
                tv_empty_study.visibility = View.GONE
            } else {
                tv_submit.visibility = View.GONE
                tv_empty_study.visibility = View.VISIBLE
            }


            fillStatisticsData()
        })

    }

    override fun refreshData() {
        super.refreshData()

        // The result arrives later through statisticsIndexLiveData or errorLiveData, whose
        // observers replace this LOADING state.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        paperExViewModel.getStatisticsIndex(SharePreferencesUtil.getString("location_id"), courseID!!)

    }

    /**
     * Day groups shown by the adapter, built by processFlowData; clickChild indexes it with the
     * adapter position.
     */
    var datas: ArrayList<StatisticsFlowGroupBean>? = null
    /**
     * Each group holds at least one flow, because processFlowData creates a group only while
     * adding a flow to it, so index 0 exists. create_time is in seconds and is scaled to
     * milliseconds before formatting. The yMd string goes to DailyStatisticsActivity as "arg1",
     * with the course ID as "arg".
     */
    fun clickChild(position: Int) {
        val item = datas!![position]
        val time = item.flows.get(0).create_time
        val timeStr = TimeUtil.getyMdForamtStr(time * 1000L)
        val intent = Intent(this, DailyStatisticsActivity::class.java)
        intent.putExtra("arg", courseID)
        intent.putExtra("arg1", timeStr)
        startActivity(intent)

    }

    private fun fillStatisticsData() {
        val workStr = StringBuilder()

        // Correct rate is rightNum over questionNum times 100, with two decimals; e.g. 45 right of
        // 60 gives 75. With zero questions the division is skipped and the rate view keeps its
        // previous text.
        val myBean = statisticsIndexBean!!.my
        tv_my_total_que_count.text = "${myBean.questionNum}"
        if (myBean.questionNum > 0) {
            workStr.append(StringUtil.formatTwoDecimal((myBean.rightNum * 1.0) / (myBean.questionNum * 1.0) * 100))
                    .append("%")
            tv_my_correct_rate.text = workStr.toString()
        }

        // formatTimeInfo receives the shared workStr, useTime scaled by 1000 and this two-digit
        // pattern, and the duration view then shows workStr's content.
        val format = DecimalFormat("00")
        AppUtil.formatTimeInfo(myBean.useTime * 1000L, workStr, format, true, false)
        tv_my_duration.text = workStr.toString()

        tv_my_days.text = myBean.days

        val maxBean = statisticsIndexBean!!.max
        tv_best_total_que_count.text = "${maxBean.questionNum}"
        if (maxBean.questionNum > 0) {
            workStr.setLength(0)
            workStr.append(StringUtil.formatTwoDecimal((maxBean.rightNum * 1.0) / (maxBean.questionNum * 1.0) * 100))
                    .append("%")
            tv_best_correct_rate.text = workStr.toString()
        }

        AppUtil.formatTimeInfo(maxBean.useTime * 1000L, workStr, format, true, false)
        tv_best_duration.text = workStr.toString()

        tv_best_days.text = maxBean.days
    }

    /**
     * Groups flows by the M-d day of create_time. A new group starts whenever a record's day
     * differs from the previous record's day, so records of one day share a group only when
     * adjacent. For example, days 3-1, 3-1, 3-2 give one group of two and one group of one.
     */
    private fun processFlowData() {
        if (datas == null) {
            datas = ArrayList()
        }

        flows?.let {
            var lastDataBean: StatisticsFlowGroupBean? = null

            for (i in 0 until it.size) {
                val flowBean = it[i]
                val day = TimeUtil.getMdFormatStr(flowBean.create_time * 1000L)
                if (lastDataBean == null || day != lastDataBean.day) {
                    lastDataBean = StatisticsFlowGroupBean()
                    lastDataBean.flows = ArrayList()
                    lastDataBean.day = day
                    datas!!.add(lastDataBean)
                }
                lastDataBean.flows.add(flowBean)
            }

        }


        adapter!!.data = datas!!
        adapter?.notifyDataSetChanged()
    }

    /**
     * Each entry of the daily map becomes an x label from its key and a y value from its value
     * divided by 60. The point sits at x equal to the entry's index, in the map's iteration order.
     */
    private fun initChart() {
        line_chart.setDrawBorders(false)

        val yData = ArrayList<Entry>()

        val xValueData = StudyRecordBean()
        xValueData.lable = ArrayList()
        xValueData.value = ArrayList()

        if (statisticsIndexBean != null) {
            if (statisticsIndexBean!!.daily != null) {
                statisticsIndexBean!!.daily.entries.forEach {
                    xValueData.lable.add(it.key)
                    xValueData.value.add(it.value / 60)
                }
            }

        }

        // With no daily entries the range 0..-1 is empty and the chart gets a data set with no
        // points.
        for (j in 0..xValueData.lable.size - 1) {
            yData.add(Entry(j.toFloat(), xValueData.value.get(j).toFloat()))
        }


        line_chart.setDrawMarkers(false)
        // With touch off, the chart cannot be dragged or zoomed.
        line_chart.setTouchEnabled(false)

        val set1 = LineDataSet(yData, "")
        set1.color = resources.getColor(R.color.color_yellow)
        //线宽
        set1.lineWidth = 1.6f
        //是否绘制原点
        set1.setDrawCircles(true)
        //设置为曲线，默认折线
        set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        //数据点值的字体大小和颜色
        set1.valueTextSize = 14f
        set1.valueTextColor = resources.getColor(R.color.gray3)

        set1.circleColor = resources.getColor(R.color.color_yellow)
        set1.circleRadius = 5f
        set1.circleHoleColor = resources.getColor(R.color.white)
        set1.circleHoleRadius = 3.5f

        //是否填充颜色（区域图）。
        set1.setDrawFilled(true)
        set1.fillDrawable = resources.getDrawable(R.drawable.statistics_chart_fill_bg)

        val data = LineData(set1)
        //是否显示数据点的值 。
        data.setDrawValues(true)
        //数据点的值保留两位小数
        data.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return StringUtil.formatDot(value.toDouble(), 2, RoundingMode.HALF_EVEN)
            }
        })

        // X values are the entry indexes, so the formatter below turns each one back into its
        // daily key.
        val xAxis = line_chart.getXAxis()
        //x坐标轴在底部 。
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        //x坐标轴线的颜色。
        xAxis.axisLineColor = Color.TRANSPARENT
        //不绘制网格线 。
        xAxis.setDrawGridLines(false)
        //x坐标显示对应的日期标签 。
        xAxis.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // Reads the label at the x value cast to an index. Positions outside the label
                // list, as the axis draws around a single day, get no label.
                return xValueData.lable.getOrElse(value.toInt()) { "" }
            }
        })

        //设置x坐标值字体颜色
        xAxis.textColor = resources.getColor(R.color.gray9)
        //设置x坐标值字体大小 。
        xAxis.textSize = 11f

        // Both y axes are hidden, so values show only through the point labels from the formatter
        // above.
        val leftAxis = line_chart.getAxisLeft()
        //不显示左坐标  。
        leftAxis.isEnabled = false
        //不绘制网格线。
        leftAxis.setDrawGridLines(false)

        val rightAxis = line_chart.getAxisRight()
        //不显示右坐标
        rightAxis.isEnabled = false
        //不绘制网格线
        rightAxis.setDrawGridLines(false)

        val legend = line_chart.getLegend()
        //不显示图例
        legend.isEnabled = false

        val description = Description()
        description.isEnabled = false
        line_chart.setDescription(description)

        line_chart.setData(data)
        line_chart.invalidate()

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // tv_submit, registered in bindEvent, opens StudyFlowActivity for this course; clicks
            // on other views do nothing.
            com.dallalor.core.R.id.tv_submit -> {
                StudyFlowActivity.start(mThis, courseID!!)
            }
            else -> {
            }
        }
    }
}

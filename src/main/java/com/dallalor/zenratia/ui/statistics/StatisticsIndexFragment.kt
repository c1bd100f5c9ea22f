/*
 * Shows a study statistics page with three parts: a line chart of daily study time, a row of
 * course tags loaded from shared preferences, and "my" versus "max" totals. initData builds an
 * empty chart and the tags, then wraps fl_container in a LoadPageHolder. onResume and
 * onHiddenChanged call refreshData, which asks PaperExViewModel for the index only when loginState
 * is true. A result on statisticsIndexLiveData stores the bean, sets the holder to SUCCESS,
 * rebuilds the chart and fills the text views. loadPageHolder is lateinit, so refreshData and the
 * observers depend on initData having set it first.
 */
package com.dallalor.zenratia.ui.statistics

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.util.StringUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.flowlayout.FlowLayout
import com.dallalor.core.view.flowlayout.TagAdapter
import com.dallalor.core.view.flowlayout.TagFlowLayout
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.StatisticsIndexBean
import com.dallalor.zenratia.bean.StudyRecordBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PaperExViewModel
import java.math.RoundingMode
import java.text.DecimalFormat

class StatisticsIndexFragment : BaseFragment() {

    /**
     * Created on first access with this fragment as owner, so the view model and its LiveData are
     * scoped to this fragment.
     */
    private val paperExViewModel by lazy {
        ViewModelProvider(this).get(PaperExViewModel::class.java)
    }

    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * Stays null until the first successful response. refreshData uses the null check so that only
     * the first load shows LOADING, while later refreshes update over the existing data.
     */
    var statisticsIndexBean: StatisticsIndexBean? = null

    override fun getLayoutResId(): Int = R.layout.fragment_statistics_index

    override fun initData() {
        super.initData()
        initChart()
        initCourse()

        // Built after initChart and initCourse have run; any use of the lateinit holder before
        // this assignment would throw.
        loadPageHolder = LoadPageHolder(
            requireView().findViewById(R.id.fl_container),
            arrayOf()
        )

        loadPageHolder.setBackgroundClickEnable(false)
    }

    /**
     * Stays null when the "areaCourse" preference is empty.
     */
    var courseList: ArrayList<DataBean>? = null

    private fun initCourse() {
        val str = SharePreferencesUtil.getString("areaCourse")
        if (str.isNotEmpty()) {
            courseList = JsonParse.jsonString2List(str, DataBean::class.java)
        }
        // When the list is non-null the adapter gets the same list object, so a tag position
        // indexes courseList directly. Otherwise it gets a fresh empty list and no tags are drawn.
        val adapter = CourseAdapter(layoutInflater, courseList ?: ArrayList())
        requireView().findViewById<TagFlowLayout>(R.id.tag_course)
            .adapter = adapter

        requireView().findViewById<TagFlowLayout>(R.id.tag_course)
            .setOnTagClickListener { _, position, _ ->
                clickTag(position)
            }
    }

    /**
     * Tags exist only when courseList was parsed, so the !! holds for any clicked position.
     */
    private fun clickTag(position: Int): Boolean {
        val dataBean = courseList!![position]
        StatisticsCourseActivity.start(activity, dataBean.id, dataBean.name)
        return true
    }

    override fun bindEvent() {
        super.bindEvent()

        // The shared view model reports errors by a request name; only a failure of
        // "getStatisticsIndex" changes this page, and errors from other calls are ignored.
        paperExViewModel.errorLiveData.observe(this, {
            if (it == "getStatisticsIndex") {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
            }
        })

        // The bean must be stored before initChart and fillStatisticsData run, because both read
        // it and fillStatisticsData dereferences it with !!.
        paperExViewModel.statisticsIndexLiveData.observe(this, {
            statisticsIndexBean = it
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            initChart()
            fillStatisticsData()
        })
    }

    /**
     * Showing a fragment through show/hide does not call onResume, so this hook covers that path
     * and onResume covers the rest.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshData()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshData()
    }

    override fun refreshData() {
        super.refreshData()

        // When logged out nothing is requested and the holder keeps its current state.
        if (loginState) {
            if (statisticsIndexBean == null) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
            }
            paperExViewModel.getStatisticsIndex(
                SharePreferencesUtil.getString("location_id"),
                null
            )
        }
    }


    /**
     * A single StringBuilder is reused for every formatted string. A correct rate is written only
     * when questionNum > 0, which avoids dividing by zero; with zero questions the view keeps its
     * earlier text. Example: rightNum 45 and questionNum 60 give 45 * 1.0 / 60 * 100 = 75.0, which
     * formatTwoDecimal formats before "%" is appended.
     */
    fun fillStatisticsData() {
        val sb = StringBuilder()

        statisticsIndexBean!!.my.apply {
            requireView().findViewById<TextView>(R.id.tv_my_total_que_count).text =
                "$questionNum"

            if (questionNum > 0) {
                sb.append(StringUtil.formatTwoDecimal(rightNum * 1.0 / questionNum * 100))
                    .append("%")
                requireView().findViewById<TextView>(R.id.tv_my_correct_rate).text = sb.toString()
            }
        }

        // The "00" pattern pads numbers to at least two digits, so 5 is written as "05". The
        // formatter is handed to formatTimeInfo for both time strings.
        val format = DecimalFormat("00")

        statisticsIndexBean!!.my.apply {
            // The 1000L makes the product a Long, so 90 becomes 90000L without Int overflow.
            AppUtil.formatTimeInfo(
                useTime * 1000L,
                sb,
                format,
                true,
                false
            )

            requireView().findViewById<TextView>(R.id.tv_my_duration).text = sb.toString()

            requireView().findViewById<TextView>(R.id.tv_my_days).text = days
        }

        statisticsIndexBean!!.max.apply {
            requireView().findViewById<TextView>(R.id.tv_best_total_que_count).text =
                "$questionNum"

            if (questionNum > 0) {
                // Clears the text left over from the "my" block before the best correct rate is
                // built.
                sb.setLength(0)
                sb.append(StringUtil.formatTwoDecimal(rightNum * 1.0 / questionNum * 100))
                    .append("%")
                requireView().findViewById<TextView>(R.id.tv_best_correct_rate).text =
                    sb.toString()
            }

            AppUtil.formatTimeInfo(
                useTime * 1000L,
                sb,
                format,
                true,
                false
            )

            requireView().findViewById<TextView>(R.id.tv_best_duration).text = sb.toString()

            requireView().findViewById<TextView>(R.id.tv_best_days).text = days
        }
    }

    /**
     * Called once from initData while the bean is still null, which sets up an empty styled chart,
     * and again after each successful load.
     */
    private fun initChart() {
        requireView().findViewById<LineChart>(R.id.line_chart).setDrawBorders(false) // Chart 的四周无边框

        val values = ArrayList<Entry>()   // entry 是一个点的意思
        val recordBean = StudyRecordBean()
        recordBean.lable = ArrayList()
        recordBean.value = ArrayList()
        // Labels and values are built in the iteration order of daily, and each value is divided
        // by 60, so 150 becomes 2.5. A null daily leaves both lists empty.
        statisticsIndexBean?.let {
            it.daily ?: return@let
            for ((key, value) in it.daily!!) {
                recordBean.lable!!.add(key)
                recordBean.value!!.add(value.toFloat() / 60)
            }
        }

        // With no labels the range 0..-1 is empty, so the chart gets no entries. Otherwise x is
        // the list index, which the x-axis formatter maps back to a label.
        for (i in 0..recordBean.lable!!.size - 1) {
            val entry = Entry(i * 1f, recordBean.value!![i])
            values.add(entry)
        }

        requireView().findViewById<LineChart>(R.id.line_chart).setDrawMarkers(false)
        requireView().findViewById<LineChart>(R.id.line_chart).setTouchEnabled(false)
        // The dataset label is empty, and the legend is disabled further down.
        val set1 = LineDataSet(values, "")

        //设置折线的颜色
        set1.color = resources.getColor(R.color.color_yellow)
        //设置折线宽度
        set1.lineWidth = 1.6f
        //设置是否绘制圆点
        set1.setDrawCircles(true)
        //设置折线模式
        set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        //设置折点文字大小
        set1.valueTextSize = 14.0f
        //设置折点文字颜色
        set1.valueTextColor = resources.getColor(R.color.gray3)
        //设置折点圆的颜色
        set1.setCircleColor(resources.getColor(R.color.color_yellow))
        //折点圆半径
        set1.circleRadius = 5.0f
        //设置折点圆中间颜色
        set1.circleHoleColor = resources.getColor(R.color.white)
        //设置中间圆的半径
        set1.circleHoleRadius = 3.5f
        //是否绘制填充颜色
        set1.setDrawFilled(true)
        //设置填充颜色
        set1.fillDrawable = resources.getDrawable(R.drawable.statistics_chart_fill_bg)
        //添加图表
        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(set1)

        val data = LineData(dataSets)
        //设置是否显示折点数值
        data.setDrawValues(true)
        //设置值的格式化位数
        data.setValueFormatter(object : ValueFormatter() {
            // Point values are shown with 2 decimals, and HALF_EVEN rounds an exact tie toward the
            // even digit.
            override fun getFormattedValue(value: Float): String {
                return StringUtil.formatDot(value.toDouble(), 2, RoundingMode.HALF_EVEN)
            }
        })

        // The x-axis sits at the bottom with a transparent line and no grid, so only its text
        // labels are visible.
        val xAxis: XAxis = requireView().findViewById<LineChart>(R.id.line_chart).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.axisLineColor = Color.TRANSPARENT
        xAxis.setDrawGridLines(false)
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // value.toInt() truncates the axis position, so this only lines up with
                // whole-number x values like those built above. Positions past the labels, as the
                // axis draws around a single day, get no label.
                return recordBean.lable!!.getOrElse(value.toInt()) { "" }
            }
        }

        xAxis.textColor = resources.getColor(R.color.gray9)
        xAxis.textSize = 11f

//设置左侧Y轴
        val axisLeft: YAxis = requireView().findViewById<LineChart>(R.id.line_chart).axisLeft
        // Both Y axes are turned off, so scale is shown only through the point values drawn above
        // each point.
        axisLeft.isEnabled = false
        axisLeft.setDrawGridLines(false)

        val axisRight: YAxis = requireView().findViewById<LineChart>(R.id.line_chart).axisRight
        axisRight.isEnabled = false
        axisRight.setDrawGridLines(false)

        val legend: Legend = requireView().findViewById<LineChart>(R.id.line_chart).legend
        legend.isEnabled = false

        // A disabled Description replaces the chart's default description text.
        val description = Description()
        description.isEnabled = false
        requireView().findViewById<LineChart>(R.id.line_chart).description = description
        //设置数据
        requireView().findViewById<LineChart>(R.id.line_chart).data = data
        // Redraws the chart with the newly assigned data.
        requireView().findViewById<LineChart>(R.id.line_chart).invalidate()
    }


    /**
     * Inflates adapter_tag_course for each tag and shows the course name. The class is nested
     * rather than inner, so it receives the inflater explicitly instead of reaching into the
     * fragment.
     */
    class CourseAdapter(var inflater: LayoutInflater, datas: List<DataBean>) :
        TagAdapter<DataBean>(datas) {
        override fun getView(parent: FlowLayout?, position: Int, item: DataBean): View {
            val tv = inflater.inflate(R.layout.adapter_tag_course, parent, false)
            tv.findViewById<TextView>(R.id.tv_tag).text = item.name
            return tv
        }
    }
}

/*
 * Shows one day's study statistics for a course. initData reads the course ID and date from the
 * intent, sets the title and calls refreshData, which requests the data from PaperExViewModel. The
 * observers in bindEvent switch the load page to error or success; on success they store the bean
 * and call fillData, which writes the day totals and appends one StationStatisticsView per
 * station.
 */
package com.dallalor.zenratia.ui.statistics

import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.StringUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DailyStatisticsBean
import com.dallalor.zenratia.bean.StatisticsBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PaperExViewModel
import kotlinx.android.synthetic.main.activity_daily_statistics.*
import java.text.DecimalFormat

class DailyStatisticsActivity : BaseActivity() {
    private lateinit var loadPageHolder: LoadPageHolder
    var statistics: DailyStatisticsBean? = null
    var courseID: String? = null
    lateinit var date: String
    override fun getLayoutResId() = R.layout.activity_daily_statistics
    private val paperExViewModel: PaperExViewModel by lazy {
        ViewModelProvider(this).get(PaperExViewModel::class.java)
    }

    override fun initData() {
        super.initData()
        courseID = intent.getStringExtra("arg")
        // The date extra is required, since the !! throws if it is missing, and the title code
        // assumes the string starts with a four-digit year and a dash.
        date = intent.getStringExtra("arg1")!!
        //获取几月几号
        var d = date.substring(5)
              .replace("-", "月") + "日"
        // After substring(5) drops the year and its dash, the remaining dash becomes 月 and 日 is
        // appended, so only a zero on the month is stripped here and a zero on the day stays.
        if (d.startsWith("0")) {
            d = d.substring(1)
        }
        titlebar.setTitle(d+"学习统计")
        loadPageHolder = LoadPageHolder(fl_container, arrayOf())
        loadPageHolder.setBackgroundClickEnable(false)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()


        paperExViewModel.errorLiveData.observe(this) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
        }
        paperExViewModel.dailyStatisticsLiveData.observe(this) { bean ->
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            statistics = bean
            fillData()
        }
    }

    /**
     * Overall figures are written only when statistics and its all part are non-null. Rate and
     * duration also need questionNum above zero, which avoids a divide by zero. For example, 7
     * right out of 8 gives 7 * 100.0 / 8 = 87.5 before formatTwoDecimal. useTime is multiplied by
     * 1000 before formatTimeInfo builds the text.
     */
    fun fillData() {
        statistics?.all?.let { bean ->
            tv_day_total_que_count.text = bean.questionNum.toString()
            tv_day_correct.text = bean.rightNum.toString()
            if (bean.questionNum > 0) {
                val ratio = StringUtil.formatTwoDecimal(bean.rightNum.times(100.0) / bean.questionNum)
                tv_day_correct_rate.text = "$ratio%"
                val stringBuilder = StringBuilder()
                AppUtil.formatTimeInfo(bean.useTime.times(1000L), stringBuilder, DecimalFormat("00"), true)
                tv_day_duration.text = stringBuilder.toString()
            }
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. A station missing from the response gets a
        // placeholder bean with its key and label, so all five rows appear in this fixed order.
        val params = LinearLayout.LayoutParams(-1, -2)
       val ckRandom= getStatisticsBean("random") ?: StatisticsBean().apply {
            station="random"
            name="随机刷题"
        }
        val statisticsRandom = StationStatisticsView(mThis)
        statisticsRandom.setData(ckRandom)
        ll_container.addView(statisticsRandom, params)

        val ckKnowledge = getStatisticsBean("knowledge") ?: StatisticsBean().apply {
            station="knowledge"
            name="章节训练"
        }
        val statisticsKnowledge = StationStatisticsView(mThis)
        statisticsKnowledge.setData(ckKnowledge)
        ll_container.addView(statisticsKnowledge, params)

        val ckType = getStatisticsBean("type") ?: StatisticsBean().apply {
            station="type"
            name="题型训练"
        }
        val statisticsType = StationStatisticsView(mThis)
        statisticsType.setData(ckType)
        ll_container.addView(statisticsType, params)

        val ckTest = getStatisticsBean("test") ?: StatisticsBean().apply {
            station="test"
            name="模拟测验"
        }
        val statisticsTest = StationStatisticsView(mThis)
        statisticsTest.setData(ckTest)
        ll_container.addView(statisticsTest, params)

        val ckPast = getStatisticsBean("past") ?: StatisticsBean().apply {
            station="past"
            name="历年真题"
        }
        val statisticsPast = StationStatisticsView(mThis)
        statisticsPast.setData(ckPast)
        ll_container.addView(statisticsPast, params)

    }

    /**
     * Scans statistics.station linearly. Returns null when statistics, its list or a match is
     * absent, and if several entries share the key, the last one wins.
     */
    fun getStatisticsBean(station:String): StatisticsBean? {
        var bean: StatisticsBean? = null
        statistics?.station?.forEach {
            if (it.station == station) {
                bean = it
            }
        }
        return bean
    }

    override fun refreshData() {
        super.refreshData()
        // The result arrives through the LiveData observed in bindEvent, not as a return value.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        paperExViewModel.getStatisticsDaily(SharePreferencesUtil.getString("location_id"), courseID, date)
    }
}

/*
 * Runs the study-plan tab. It asks PaperExViewModel for a plan summary and for per-month
 * completion marks. It shows them as a progress screen with a marked calendar, or as a sign-up
 * prompt when the user has no plan or is not logged in. refreshData starts the loads, and the
 * observers registered in bindEvent pass results to updateView and fillCalendarData. The current
 * month's marks arrive inside the summary while other months are requested separately, so
 * comparing curMonth with yearMonth picks the source.
 */
package com.dallalor.zenratia.ui.plan

import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PlanCompleteBean
import com.dallalor.zenratia.bean.StudyPlanIndexBean
import com.dallalor.zenratia.data.getLoginState
import com.dallalor.zenratia.ui.login.LoginActivity
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.ui.statistics.DailyStatisticsActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PaperExViewModel
import kotlinx.android.synthetic.main.fragment_plan.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//计划
class PlanFragment : BaseFragment(), View.OnClickListener, CalendarView.OnCalendarSelectListener,
    CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener {


    companion object {
        /**
         * Shared by every instance. It is set to true only when updateView shows a plan, and
         * cleared only by the course_change and logout events; the empty-plan branch leaves it
         * unchanged.
         */
        var hasPlan = false
    }

    /**
     * Lazy, so the fragment-scoped ViewModel is fetched on first use, after the fragment exists.
     */
    private val paperExViewModel: PaperExViewModel by lazy {
        ViewModelProvider(this).get(PaperExViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_plan
    }

    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * Latest plan summary. It stays null until the first successful load, so refreshData shows the
     * loading page only before then.
     */
    var planIndexBean: StudyPlanIndexBean? = null

    /**
     * Zero-padded year-month of the page the calendar shows, written by onMonthChange. It is null
     * until the calendar first reports a month, and while null refreshData makes no calendar
     * request.
     */
    var yearMonth: String? = null

    /**
     * Month at startup, set once in initData. When yearMonth equals it, marks are taken from
     * planIndexBean instead of a separate request.
     */
    var curMonth: String? = null

    /**
     * Last list given to setSchemeDate, kept so that an equal list does not redraw the calendar.
     */
    private var mScheme: ArrayList<PlanCompleteBean>? = null

    override fun initData() {
        super.initData()
        // Must exist before refreshData runs, because refreshData and the observers set its state.
        loadPageHolder = LoadPageHolder(fl_container, emptyArray())
        loadPageHolder.setBackgroundClickEnable(false)

        // Set before refreshData, which compares it with yearMonth.
        curMonth = TimeUtil.getyMForamtStr(System.currentTimeMillis())
        refreshData()

    }

    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color//如果单独标记颜色、则会使用这个颜色
        calendar.scheme = text
        return calendar
    }

    override fun bindEvent() {
        super.bindEvent()
        calendar_view.setOnCalendarSelectListener(this)
        calendar_view.setOnYearChangeListener(this)
        calendar_view.setOnMonthChangeListener(this)
        // Dates outside 2020-01-01 to the end of next year go to onCalendarOutOfRange instead of
        // being selected.
        calendar_view.setRange(2020, 1, 1, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1, 12, 31)
        tv_pre_month.setOnClickListener(this)
        tv_next_month.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        calendar_view.scrollToCurrent()
        calendar_view.setLastMonthViewSelectDayIgnoreCurrent()
        tv_plan_create.setOnClickListener(this)

        // Errors arrive keyed by request name. Only a failed getPlanIndex switches the page to the
        // error state; other failures are ignored here.
        paperExViewModel.errorLiveData.observe(this, Observer {
            when (it) {
                "getPlanIndex" -> {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
                }
                else -> {
                }
            }
        })
        paperExViewModel.planIndexLiveData.observe(this, Observer {
            planIndexBean = it
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            updateView()
            // After each new summary, a MainGroupActivity host also gets updateView called so it
            // can refresh its own views.
            var activity = activity
            if (activity != null && activity is MainGroupActivity) {
                activity.updateView()
            }
        })

        paperExViewModel.planCalanderLiveData.observe(this, Observer {
            // An empty month result leaves the existing marks in place.
            if (it.isNotEmpty()) {
                fillCalendarData(it)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Creating a plan needs a login; without one the user is sent to the login screen.
            com.zenratia.epaper.R.id.tv_plan_create -> {
                if (getLoginState()) {
                    var intent = Intent(context, CreatePlanActivity::class.java)
                    intent.putExtra("arg", true)
                    startActivity(intent)
                } else {
                    LoginActivity.start(activity)
                }
            }

            // Opens the same screen as tv_plan_create but with "arg" false, and without the login
            // check.
            com.dallalor.core.R.id.tv_submit -> {
                var intent = Intent(context, CreatePlanActivity::class.java)
                intent.putExtra("arg", false)
                startActivity(intent)
            }
            com.zenratia.epaper.R.id.tv_pre_month -> {
                calendar_view.scrollToPre(true)
            }
            com.zenratia.epaper.R.id.tv_next_month -> {
                calendar_view.scrollToNext(true)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads each time the tab becomes visible again.
        if (!hidden) {
            refreshData()
        }
    }

    override fun refreshData() {
        super.refreshData()
        if (planIndexBean == null) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        paperExViewModel.getPlanIndex(SharePreferencesUtil.getString("location_id"))
        // The current month's marks come with the summary, so a separate calendar request is made
        // only for another month.
        if (!yearMonth.isNullOrEmpty() && yearMonth != curMonth) {
            paperExViewModel.getPlanCalendar(SharePreferencesUtil.getString("location_id"), yearMonth!!)
        }
    }

    private fun updateView() {
        if (null == planIndexBean) {
            return
        }
        val green = resources.getColor(R.color.main_green)
        // The plan screen needs both a login and a plan; otherwise control falls through to the
        // prompt below.
        if (getLoginState() && planIndexBean!!.plan != null) {
            hasPlan = true
            sv_plan.visibility = View.VISIBLE
            ll_empty_plan.visibility = View.GONE

            val lessDays: Int = planIndexBean!!.plan!!.lessDays
            // A negative lessDays means the plan has expired, so the countdown block is hidden.
            if (lessDays < 0) {
                tv_left_day_desc.text = "计划已到期"
                rl_left_day.visibility = View.GONE
            } else {
                tv_left_day_desc.text = "距离复习还剩"
                tv_left_day.text = lessDays.toString()
                rl_left_day.visibility = View.VISIBLE
            }
            val staticsInfo: StudyPlanIndexBean.StatisticsPlanBean = planIndexBean!!.plan!!.statistics
            // The prefix has 6 characters, so the span starting at 6 colours only the counts:
            // "计划做题进度12/300" colours "12/300".
            sb.setLength(0)
            sb.append("计划做题进度")
                .append(staticsInfo.totalQuestionNum)
                .append("/")
                .append(planIndexBean!!.plan!!.planTotalQuestionNum)
            val spannableString = SpannableString(sb.toString())
            spannableString.setSpan(ForegroundColorSpan(green), 6, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv_plan_progress.text = spannableString
            // Fraction done, for example 30 of 120 gives 0.25.
            val progress = staticsInfo.totalQuestionNum * 1.0 / planIndexBean!!.plan!!.planTotalQuestionNum
            hpb_plan.setProgress(progress)
            hpb_plan.setColor(green)
            tv_study_continue_days.text = staticsInfo.continueDays.toString()
            tv_study_total_days.text = staticsInfo.totalDays.toString()
            tv_question_count.text = staticsInfo.totalQuestionNum.toString()
            tv_correct_count.text = staticsInfo.totalRightNum.toString()
            // The division only runs with at least one answered question. When the count is zero,
            // tv_correct_rate shows 0%, as the layout starts.
            if (staticsInfo.totalQuestionNum > 0) {
                // For example 45 right of 60 answered gives 75.0 before formatting.
                val rate = StringUtil.formatTwoDecimal(staticsInfo.totalRightNum * 100.0 / staticsInfo.totalQuestionNum)
                sb.setLength(0)
                sb.append(rate)
                    .append("%")
                tv_correct_rate.text = sb.toString()
            } else {
                tv_correct_rate.text = "0%"
            }
            // Marks from the summary are applied only while the current month is on screen. Other
            // months are filled by planCalanderLiveData.
            if (yearMonth == curMonth && !planIndexBean!!.plan!!.month.isNullOrEmpty()) {
                fillCalendarData(planIndexBean!!.plan!!.month!!)
            }
            return
        }
        // No login or no plan: show the participation prompt instead.
        sv_plan.visibility = View.GONE
        ll_empty_plan.visibility = View.VISIBLE
        sb.setLength(0)
        sb.append(planIndexBean!!.total)
            .append("人已参与,今日有")
            .append(planIndexBean!!.today)
            .append("人加入\n")
            .append("当前地区:")
            .append(SharePreferencesUtil.getString("location"))
        val spannableString = SpannableString(sb.toString())
        // The first span colours the digits of total; the second runs from just after "今日有" to
        // "人加入", covering the today count.
        spannableString.setSpan(ForegroundColorSpan(HlsApp.mainColor), 0, planIndexBean!!.total.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(
            ForegroundColorSpan(green),
            sb.indexOf("今日有") + 3,
            sb.indexOf("人加入"),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_plan_desc.text = spannableString
    }

    /**
     * One builder is reused by updateView, onCalendarSelect and onMonthChange. Each one resets it
     * with setLength(0) before use, which works because they all run on the main thread.
     */
    val sb = StringBuilder()


    fun getMScheme(): ArrayList<PlanCompleteBean>? {
        return mScheme
    }

    fun setMScheme(mScheme: ArrayList<PlanCompleteBean>?) {
        this.mScheme = mScheme
    }

    private fun fillCalendarData(scheme: ArrayList<PlanCompleteBean>?) {
        if (scheme.isNullOrEmpty()) {
            return
        }
        // List == compares elements with equals, so an equal list, not only the same object, skips
        // the redraw.
        if (mScheme == scheme) {
            LogUtil.writeDebug("事件相同")
            return
        }
        mScheme = scheme
        val map = HashMap<String, Calendar>()
        var completeColor = resources.getColor(R.color.main_green)
        var inCompleteColor = HlsApp.orangeColor
        for (bean in scheme) {
            var date = bean.date
            // Each date must split into at least three numeric parts (year, month, day), or
            // parsing throws.
            var arr: List<String> = date.split("-")
            // Any isComplete above zero counts as done and is drawn green; zero or below is drawn
            // orange.
            val color = if (bean.isComplete > 0) completeColor else inCompleteColor
            val text = if (bean.isComplete > 0) "已完成" else "未完成"
            val calendar = getSchemeCalendar(arr[0].toInt(), arr[1].toInt(), arr[2].toInt(), color, text)
            // Keyed by the Calendar's own toString, so two beans on the same day keep only the
            // later one.
            map[calendar.toString()] = calendar
        }
        // Replaces the whole set of marks with this month's map.
        calendar_view.setSchemeDate(map)
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {
        LogUtil.writeDebug("onCalendarOutOfRange")
    }

    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
        // Only taps open the daily view; selections made while scrolling are ignored.
        if (isClick) {
            sb.setLength(0)
            sb.append(calendar.year)
                .append("-")
            var month = calendar.month
            // Pads month and day to two digits, so month 3 becomes "03", giving a year-month-day
            // string for the daily view.
            if (month < 10) {
                sb.append(0)
            }
            sb.append(month)
                .append("-")
            var day = calendar.day
            if (day < 10) {
                sb.append(0)
            }
            sb.append(day)
            val intent = Intent(context, DailyStatisticsActivity::class.java)
            // Cast so the extra is stored as a null String rather than an untyped null.
            intent.putExtra("arg", null as String?)
            intent.putExtra("arg1", sb.toString())
            startActivity(intent)
        }
    }

    override fun onYearChange(year: Int) {
        LogUtil.writeDebug("onYearChange year" + year)
    }

    override fun onMonthChange(year: Int, month: Int) {
        LogUtil.writeDebug("onMonthChange year:${year}，month：${month}")
        // Builds the title first, then resets the builder and reuses it for the yearMonth key,
        // padded the same way as in onCalendarSelect.
        sb.setLength(0)
        sb.append(year)
            .append("年")
            .append(month)
            .append("月")
        tv_year_month.text = sb.toString()
        sb.setLength(0)
        sb.append(year).append("-")
        if (month < 10) {
            sb.append(0)
        }
        sb.append(month)
        yearMonth = sb.toString()
        LogUtil.writeDebug("curMonth:$curMonth,yearMonth:$yearMonth")

        // Returning to the current month reuses the summary's marks with no network call.
        if (curMonth == yearMonth) {
            if (planIndexBean?.plan?.month?.isNotEmpty() == true) {
                fillCalendarData(planIndexBean?.plan?.month!!)
            }
        } else if (getLoginState()) {
            if (NetworkUtil.isNetworkAvailable()) {
                paperExViewModel.getPlanCalendar(SharePreferencesUtil.getString("location_id"), yearMonth!!)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "study_plan_edit" -> {
                // Waits 1000 ms before reloading. If the app handler is null, no reload happens.
                HlsApp.instance.mHandler?.postDelayed({ refreshData() }, 1000)
            }
            "course_change" -> {
                hasPlan = false
                refreshData()
            }
            "login_success" -> {
                refreshData()
            }
            "logout" -> {
                // Logout only clears the flag; the view reloads on the next login_success or when
                // the tab is shown again.
                hasPlan = false
            }
            else -> {
            }
        }

    }


}

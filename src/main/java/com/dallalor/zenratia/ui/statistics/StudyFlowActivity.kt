/*
 * Shows one course's study records for a single month as a paged list, grouped into one block per
 * day. initData reads the province from preferences and the course from the "arg" extra, starts on
 * the current month and calls refreshData to request page 1 from PaperExViewModel. The
 * studyRecordFlowLiveData observer either replaces or appends rows, depending on isRefresh, and
 * processData merges them into day groups. Load-more requests currentPage + 1, and the month
 * buttons clear the list and paging before a fresh page-1 request.
 */
package com.dallalor.zenratia.ui.statistics

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.ListUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StatisticsFlowGroupBean
import com.dallalor.zenratia.bean.StudyRecordFlowBean
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PaperExViewModel
import kotlinx.android.synthetic.main.activity_study_flow.*

/**
 * 刷题日志
 */
class StudyFlowActivity : BaseActivity(), View.OnClickListener {
    // Read from the "arg" extra and force-unwrapped in every request, so it must be set before
    // refreshData runs.
    var course: String? = null

    //所选月份的时间戳
    var timeStamp = 0L

    //当月日期
    var month: String? = null
    // Fixed at the month the screen opened with; the next-month button compares month against it
    // so the user cannot move past that month.
    var curMonth: String? = null

    //省
    var province: String? = null

    //记录当前page
    private var currentPage: Int = 0

    // True once a page returns fewer than 20 items or none at all; it drives the footer's
    // no-more-data state.
    private var noMore = false
    // True while the pending request is for page 1, which refreshData sets, and false after a
    // load-more. Both observers use it to decide between clearing and appending, and which spinner
    // to stop.
    private var isRefresh = true

    private lateinit var loadPageHolder: LoadPageHolder

    private val paperExViewModel by lazy {
        ViewModelProvider(this).get(PaperExViewModel::class.java)
    }

    // Day groups in display order; processData extends the last group, so pages must arrive in
    // order.
    var datas = ArrayList<StatisticsFlowGroupBean>()

    //适配器
    var adapter: StudyFlowGroupAdapter? =
        null


    override fun getLayoutResId(): Int {
        return R.layout.activity_study_flow
    }

    override fun initData() {
        super.initData()
        province = SharePreferencesUtil.getString("location_id")
        course = intent.getStringExtra("arg")
        adapter = StudyFlowGroupAdapter()
        recycler_view.adapter = adapter
        val itemDecoration = RecyclerViewItemDecoration.Builder(mThis).color(0)
            .thickness(resources.getDimensionPixelSize(R.dimen.vertical_margin))
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create();
        recycler_view.addItemDecoration(itemDecoration)
        //创建加载缺省页
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)

        timeStamp = System.currentTimeMillis()
        month = TimeUtil.getyMForamtStr(timeStamp)
        curMonth = month
        tv_year_month.text = "${month?.replace("-", "年")}月"
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_pre_month.setOnClickListener(this)
        tv_next_month.setOnClickListener(this)
        // Only taps on tv_show_report are delivered, because that id is the only one registered on
        // the next line.
        adapter?.setOnItemChildClickListener { adapter, view, position -> clickItemChild(position) }
        adapter?.addChildClickViewIds(R.id.tv_show_report)
        // On failure, rows that are already loaded are kept visible, and the empty or error page
        // is shown only when nothing has loaded yet.
        paperExViewModel.errorLiveData.observe(this, Observer {
            if (datas.isEmpty())
                showEmptyOrError(loadPageHolder)
            else
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            if (isRefresh)
                refresh_layout.finishRefresh()
            else
                refresh_layout.finishLoadMore()
        })

        paperExViewModel.studyRecordFlowLiveData.observe(this, Observer { it ->
            var noData = ListUtil.isEmpty(it.data)
            if (noData) {
                noMore = true
                // An empty refresh clears the old rows and the page count as well.
                if (isRefresh) {
                    datas.clear()
                    currentPage = 0
                }
            } else {
                if (isRefresh) {
                    datas.clear()
                    // After a successful refresh the next load-more asks for page 2.
                    currentPage = 1
                } else {
                    currentPage += 1
                }
                // A full page of 20 means more may exist; for example, 15 items marks the end.
                noMore = it.data.size < 20
                processData(it.data)
            }
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore(10, true, noMore)
            refresh_layout.setNoMoreData(noMore)
            if (datas.isEmpty()) {
                showEmptyOrError(loadPageHolder)
            } else {
                // Load-more is enabled here only once rows exist; it starts disabled at the end of
                // bindEvent.
                refresh_layout.setEnableLoadMore(true)
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            adapter?.notifyDataSetChanged()
        })

        refresh_layout.setOnRefreshListener {
            //刷新数据
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            // When no page has loaded yet, for example after an empty result, a plain refresh runs
            // instead, and it sets isRefresh back to true.
            if (currentPage > 0)
                //加载更多数据
                paperExViewModel.getDoPaperRecord(
                    province!!,
                    course!!,
                    month,
                    currentPage + 1
                )
            else
                refreshData()
        }
        refresh_layout.setEnableLoadMore(false)
    }

    fun clickItemChild(position: Int) {
        //跳转到每日刷题统计
        val ymd = TimeUtil.getyMdForamtStr(datas.get(position).flows.get(0).create_time * 1000)
        val intent = Intent(this, DailyStatisticsActivity::class.java)
        intent.putExtra("arg", course)
        intent.putExtra("arg1", ymd)
        startActivity(intent)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_pre_month -> {
                // Moving back has no lower limit. The list and page count are cleared first so
                // rows from the previous month never show under the new title.
                timeStamp = TimeUtil.addMonth(timeStamp, -1)
                month = TimeUtil.getyMForamtStr(timeStamp)
                tv_year_month.text = "${month?.replace("-", "年")}月"

                currentPage = 0
                datas.clear()
                adapter?.notifyDataSetChanged()
                refreshData()
            }

            R.id.tv_next_month -> {
                //判断是否超出当前月
                if (curMonth == month) {
                    ToastUtil.showToastShort("不能查看下个月")
                    return
                }
                // Only the forward move checks the network before changing state.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                timeStamp = TimeUtil.addMonth(timeStamp, 1)
                month = TimeUtil.getyMForamtStr(timeStamp)
                tv_year_month.text = "${month?.replace("-", "年")}月"

                currentPage = 0
                datas.clear()
                adapter?.notifyDataSetChanged()
                refreshData()
            }

        }
    }

    // Resets the flags, shows the loading page and requests page 1 of the selected month.
    override fun refreshData() {
        super.refreshData()
        isRefresh = true
        noMore = false
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        paperExViewModel.getDoPaperRecord(province!!, course!!, month, 1)

    }

    // The walk starts from the last existing group, so a day that spans a page boundary keeps one
    // group. For example, if the last group is day X and the next page brings X, X, Y, the two X
    // items join that group and Y opens a new group.
    private fun processData(items: ArrayList<StudyRecordFlowBean>?) {
        var bean: StatisticsFlowGroupBean? = null
        if (datas.isNotEmpty())
            bean = datas.last()
        if (items != null) {
            for (item in items) {
                // create_time is in seconds, so it is multiplied by 1000 to give milliseconds.
                val day = TimeUtil.getMdFormatStr(item.create_time * 1000)
                if (bean?.day == day) {
                    //相等，添加数据
                    bean?.flows!!.add(item)
                } else {
                    //不相等
                    bean = StatisticsFlowGroupBean()
                    bean.flows = ArrayList()
                    bean.day = day
                    datas.add(bean)
                    bean.flows.add(item)
                }
            }
        }
        adapter!!.data = datas
        adapter?.notifyDataSetChanged()

    }

    companion object {
        /**
         * The course ID is stored under "arg", which is the key initData reads.
         */
        fun start(context: Context, courseID: String) {
            val intent = Intent(context, StudyFlowActivity::class.java)
            intent.putExtra("arg", courseID)
            context.startActivity(intent)
        }
    }

}

/*
 * Shows the user's point total and a paged, pull-to-refresh list of score records loaded through
 * UserViewModel. refreshData requests page 1, and load-more requests the page after currentPage.
 * The scoreRecordLiveData observer either replaces or appends to datas, depending on isRefresh,
 * then updates the refresh layout and the LoadPageHolder state. Failures of the "getScoreRecord"
 * request arrive through errorLiveData and end whichever refresh or load-more is in progress.
 */
package com.dallalor.zenratia.ui.score

import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.ListUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ScoreRecordBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_score_detail.*

class ScoreDetailActivity : BaseActivity() {

    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    var mAdapter: ScoreRecordAdapter? = null
    // Holds the loaded records; it is given to the adapter in initData, and the observers change
    // it before calling notifyDataSetChanged.
    var datas = arrayListOf<ScoreRecordBean>()
    private lateinit var loadPageHolder: LoadPageHolder
    // True for a page-1 request and false for load-more; it decides whether a result replaces or
    // appends, and which finish call ends the spinner.
    private var isRefresh = true
    private var noMore = false
    // Last page loaded successfully; 0 means nothing has loaded yet.
    private var currentPage = 0

    override fun initData() {
        super.initData()
        mAdapter = ScoreRecordAdapter()
        mAdapter!!.data = datas
        recycler_view.adapter = mAdapter
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(false)
        // User info must already be available from NetDataManager; a null value throws here.
        tv_score.text = NetDataManager.getUserInfoBean()!!.point.toString()
        val divider = resources.getDimensionPixelSize(R.dimen.divider)
        val itemDecoration: RecyclerViewItemDecoration =
            RecyclerViewItemDecoration.Builder(mThis)
                .color(resources.getColor(R.color.divider))
                .thickness(divider)
                .firstLineVisible(false)
                .lastLineVisible(true)
                .create()
        recycler_view.addItemDecoration(itemDecoration)

        refreshData()

    }

    private fun test() {
        val list = arrayListOf<ScoreRecordBean>()
        for (i in 1..12) {
            val bean = ScoreRecordBean()
            if (i % 2 == 0) {
                bean.point = i * 10
            } else {
                bean.point = -i * 10
            }
            bean.time = "2021-09-12 12:08:45"
            bean.event = "您邀请的用户139****4567完成了做题任务您邀请的用户139****4567完成了做题任务" +
                    "您邀请的用户139****4567完成了做题任务"
            list.add(bean)
        }
        datas.addAll(list)
        mAdapter?.notifyDataSetChanged()
    }

    override fun bindEvent() {
        super.bindEvent()
        // Only errors tagged "getScoreRecord" are handled: with no records the empty or error page
        // is shown, otherwise the existing rows stay visible.
        userViewModel.errorLiveData.observe(this, {
            if (it == "getScoreRecord") {
                if (datas.isEmpty()) {
                    showEmptyOrError(loadPageHolder)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
                if (isRefresh) {
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
            }
        })
        userViewModel.scoreRecordLiveData.observe(this, {
            // An empty page only sets noMore, leaving datas and currentPage as they were.
            if (ListUtil.isEmpty(it.data)) {
                noMore = true
            } else {
                if (isRefresh) {
                    datas.clear()
                    currentPage = 1
                } else {
                    currentPage++
                }
                val list = it.data
                datas.addAll(list)
                // A page holds up to 20 records: a full page of 20 keeps load-more available,
                // while a page of 13 marks the end.
                noMore = list.size < 20
            }
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore(10, true, noMore)
            refresh_layout.setNoMoreData(noMore)
            if (datas.isEmpty()) {
                showEmptyOrError(loadPageHolder)
            } else {
                // Load-more stays disabled from bindEvent until the first result that leaves datas
                // non-empty.
                refresh_layout.setEnableLoadMore(true)
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            mAdapter?.notifyDataSetChanged()

        })
        refresh_layout.setOnRefreshListener { refreshData() }
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false

            // With currentPage 2 this requests page 3; if nothing has loaded yet, it falls back to
            // a full refresh, which sets isRefresh back to true.
            if (currentPage > 0) {
                userViewModel.getScoreRecord(currentPage + 1)
            } else {
                refreshData()
            }

        }
        refresh_layout.setEnableLoadMore(false)
    }

    override fun refreshData() {
        super.refreshData()
        // Set before the request so that the result observer clears datas and resets currentPage
        // to 1.
        isRefresh = true
        noMore = false
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        userViewModel.getScoreRecord(1)
    }

    override fun getLayoutResId(): Int = R.layout.activity_score_detail
}

/*
 * Shows a paged list of invited users in a RecyclerView inside a pull-to-refresh layout, with a
 * LoadPageHolder overlay for the loading, empty and error states. initData gives the adapter the
 * shared datas list and then asks refreshData for page 1. bindEvent wires the view model's result
 * and error LiveData and the refresh and load-more listeners. Before each request, isRefresh is
 * set to tell the observers whether to replace or append the data and which refresh animation to
 * stop. currentPage holds the last page merged into the list, and noMore records whether paging
 * should stop.
 */
package com.dallalor.zenratia.ui.invite

import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.ListUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.InviteUserBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.viewmodel.UserViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * @Description 邀请列表
 */
class InviteListActivity : BaseActivity() {

    /**
     * Set to true when a page comes back empty or has fewer than 20 items; refreshData clears it
     * again.
     */
    private var noMore: Boolean = false
    private lateinit var loadPageHolder: LoadPageHolder
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    var mAdapter: InviteAdapter? = null
    /**
     * The adapter holds this same list instance, so the observers change it in place and then call
     * notifyDataSetChanged.
     */
    var datas: ArrayList<InviteUserBean> = ArrayList()
    /**
     * The last page merged into datas; 0 means nothing is loaded yet, so a load-more falls back to
     * a refresh.
     */
    private var currentPage = 0
    private var isRefresh = true

    override fun getLayoutResId(): Int = R.layout.activity_recycler_view

    override fun initData() {
        super.initData()
        findViewById<TitleBar>(R.id.titlebar).setTitle("我的邀请")
        mAdapter = InviteAdapter()
        mAdapter!!.data = datas
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))
        loadPageHolder.setBackgroundClickEnable(false)
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.vertical_margin)
        // Transparent divider (color 0) as thick as vertical_margin, also drawn before the first
        // and after the last item, so it works purely as spacing.
        val de = RecyclerViewItemDecoration.Builder(mThis)
            .color(0)
            .thickness(verticalPadding)
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(de)
        // loadPageHolder must already exist here, because refreshData sets its state.
        refreshData()
    }

    private fun test() {
        val list = ArrayList<InviteUserBean>()
        for (i in 0..12) {
            val b = InviteUserBean()
            b.invitee_mobile = "1380013800$i"
            b.completed = i % 2
            if (b.completed == 0) {
                b.desc = "暂未完成10题学习任务"
            } else {
                b.desc = "已完成10题学习任务"
            }
            when (i % 3) {
                0 -> {
                    b.time = "2021-09-12 12:08:45"
                }
                1 -> {
                    b.time = System.currentTimeMillis().toString()
                }
                else -> {
                    b.time = (System.currentTimeMillis() / 1000).toString()
                }
            }

            list.add(b)
        }
        datas.addAll(list)
    }


    override fun bindEvent() {
        super.bindEvent()
        userViewModel.errorLiveData.observe(this, Observer {
            // Errors arrive as the name of the failed request, and only this one is handled; if
            // rows are already shown, they stay visible instead of being replaced by the error
            // page.
            if (it == "getInviteList") {
                if (datas.isEmpty()) {
                    showEmptyOrError(loadPageHolder)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
                // isRefresh tells which of the two running animations to finish.
                if (isRefresh) {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                }
            }
        })
        userViewModel.inviteListLiveData.observe(this, Observer {
            val isEmpty = ListUtil.isEmpty(it.data)
            if (isEmpty) {
                // An empty page stops further loading; on a refresh it also empties the list.
                noMore = true
                if (isRefresh) {
                    datas.clear()
                    currentPage = 0
                }
            } else {
                // Example: a refresh returns 20 items, so datas is replaced, currentPage becomes 1
                // and noMore is false; the next load-more asks for page 2, and if that returns 7
                // items, currentPage becomes 2 and noMore becomes true.
                if (isRefresh) {
                    datas.clear()
                    currentPage = 1
                } else {
                    currentPage++
                }
                datas.addAll(it.data)
                noMore = it.data.size < 20
            }

            // Both animations are finished whatever the mode; finishLoadMore waits 10 ms, reports
            // success and passes noMore so the footer can show the end of the list.
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                .finishLoadMore(10, true, noMore)
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(noMore)

            if (datas.isEmpty()) {
                showEmptyOrError(loadPageHolder)
            } else {
                // Load-more starts disabled in bindEvent and is only enabled once the list holds
                // data.
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(true)
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            mAdapter?.notifyDataSetChanged()

        })
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            refreshData()
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            isRefresh = false
            // With no page loaded yet, the request goes through refreshData instead, which sets
            // isRefresh back to true and asks for page 1.
            if (currentPage > 0) {
                userViewModel.getInviteList(currentPage + 1)
            } else {
                refreshData()
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)

    }

    override fun refreshData() {
        super.refreshData()
        // Set before the request so the observer replaces datas rather than appending to it.
        isRefresh = true
        noMore = false
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        userViewModel.getInviteList(1)

    }
}

/*
 * Shows a paged list of system notifications for the stored location_id. refreshData asks for page
 * 1, and load-more asks for currentPage + 1. The msgListLiveData observer merges each page into
 * datas, updates the paging state and closes the refresh or load-more animation. The title-bar
 * action marks every message read on the server and then in the local rows. Tapping a row marks it
 * read locally and opens MsgDetailActivity with the row's id.
 */
package com.dallalor.zenratia.ui.message

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.ListUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.MsgBean
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

class MsgListActivity : BaseActivity() {

    // The same list object is handed to the adapter, so mutating it and calling
    // notifyDataSetChanged updates the rows.
    var datas = arrayListOf<MsgBean>()
    var mAdapter: MsgAdapter? = null

    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    private lateinit var loadPageHolder: LoadPageHolder

    lateinit var tv_right: TextView

    override fun getLayoutResId(): Int = R.layout.activity_recycler_view

    override fun initData() {
        super.initData()

        titlebar.setTitle("系统通知")

        mAdapter = MsgAdapter()
        mAdapter!!.data = datas
        recycler_view.adapter = mAdapter

        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(false)

        var spaceSize: Int = resources.getDimensionPixelSize(R.dimen.vertical_margin)
        val divider: RecyclerViewItemDecoration = RecyclerViewItemDecoration.Builder(mThis)
            .color(Color.TRANSPARENT) //设置颜色
            .thickness(spaceSize) //设置大小
            .firstLineVisible(true) //设置第一行是否显示
            .lastLineVisible(true) //设置最后一行是否显示
            .create()
        recycler_view.addItemDecoration(divider)

        refreshData()

        tv_right = titlebar.tv_right
        tv_right.run {
            text = "全部标为已读"
            val verticalSize = resources.getDimensionPixelSize(R.dimen.d_5dp)
            val horizontalSize = resources.getDimensionPixelSize(R.dimen.d_10dp)
            setPadding(horizontalSize, verticalSize, 0, verticalSize)
            setBackgroundColor(Color.TRANSPARENT)
        }

        // Rows change locally only once markAllMsgReadedLiveData emits.
        tv_right.setOnClickListener {
            userViewModel.markAllmsgReaded(SharePreferencesUtil.getString("location_id"))
        }

    }


    override fun bindEvent() {
        super.bindEvent()

        userViewModel.errorLiveData.observe(this) {
            when (it) {
                "getMsgList" -> {
                    // On a failure, rows already loaded stay visible, and only an empty list shows
                    // the empty/error page.
                    if (datas.isEmpty()) {
                        showEmptyOrError(loadPageHolder)
                    } else {
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    }

                    // isRefresh tells which gesture is pending, so the matching animation is
                    // closed.
                    if (isRefresh) {
                        refresh_layout.finishRefresh()
                    } else {
                        refresh_layout.finishLoadMore()
                    }
                }
            }
        }

        userViewModel.markAllMsgReadedLiveData.observe(this) {
            datas.forEach {
                it.is_read = 1
            }

            mAdapter?.notifyDataSetChanged()
        }

        userViewModel.msgListLiveData.observe(this) {
            // An empty page ends paging. On a refresh it also clears the list and resets
            // currentPage to 0, so the next load-more falls back to refreshData.
            if (ListUtil.isEmpty(it.data)) {
                noMore = true

                if (isRefresh) {
                    datas.clear()
                    currentPage = 0
                }
            } else {

                if (isRefresh) {
                    datas.clear()
                    currentPage = 1
                } else {
                    currentPage++
                }
                datas.addAll(it.data)
                // Pages hold up to 20 items. Example: a refresh returns 20, giving currentPage 1
                // and noMore false. A load-more then requests page 2 and gets 7, giving
                // currentPage 2, 27 rows and noMore true.
                noMore = it.data.size < 20
            }

            refresh_layout.finishRefresh()
            // Ends the load-more animation after 10 ms as successful, passing noMore so the footer
            // can show that nothing is left.
            refresh_layout.finishLoadMore(10, true, noMore)
            refresh_layout.setNoMoreData(noMore)


            if (datas.isEmpty()) {

                showEmptyOrError(loadPageHolder)
            } else {
                tv_right.visibility = View.VISIBLE
                refresh_layout.setEnableLoadMore(true)

                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }

            mAdapter?.notifyDataSetChanged()
        }

        refresh_layout.setOnRefreshListener {
            refreshData()
        }

        refresh_layout.setOnLoadMoreListener {
            // currentPage 0 means no page is held yet, so load-more restarts from page 1.
            isRefresh = false
            if (currentPage > 0) {
                userViewModel.getMsgList(SharePreferencesUtil.getString("location_id"), currentPage + 1)
            } else {
                refreshData()
            }
        }

        // Load-more stays off until a response yields rows.
        refresh_layout.setEnableLoadMore(false)


        mAdapter?.setOnItemClickListener { adapter, view, position ->
            clickItem(mAdapter!!.getItem(position))
        }

    }

    private fun clickItem(item: MsgBean) {
        if (NetworkUtil.isNetworkAvailable()) {
            // Only the local flag changes here, so the dot disappears at once.
            if (item.is_read == 0) {
                item.is_read = 1
                mAdapter?.notifyDataSetChanged()
            }

            val intent = Intent(this, MsgDetailActivity::class.java)
            intent.putExtra("arg", item.id)
            startActivity(intent)
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }


    // currentPage is the last page merged (0 for none), noMore says whether further pages are
    // expected, and isRefresh says whether the pending request is a refresh.
    private var currentPage = 0
    private var noMore = false
    private var isRefresh = true
    override fun refreshData() {
        super.refreshData()
        isRefresh = true
        noMore = false
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        userViewModel.getMsgList(SharePreferencesUtil.getString("location_id"), 1)
    }

}

/*
 * Shows the user's collected exercises as a paged list with pull-to-refresh and load-more. Each
 * request goes through PaperExViewModel.getCollectExercises with the saved "location_id", the
 * course from "arg1" and the station from "arg2". Results come back on collectListLiveData, and
 * failures on errorLiveData. Both observers read isRefresh to decide whether to replace or append
 * data and which refresh-layout gesture to finish. An "exercise_collect" event reloads from page
 * 1.
 */
package com.dallalor.zenratia.ui.collect

import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.base.BaseFragment
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ListUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ExerciseCollectBean
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PaperExViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description: 全部收藏
 */
class CollectListFragment : BaseFragment() {
    private val paperExViewModel: PaperExViewModel by lazy {
        ViewModelProvider(this).get(PaperExViewModel::class.java)
    }
    /**
     * The adapter's rows; the observers change this list in place and then call
     * notifyDataSetChanged.
     */
    var datas = ArrayList<ExerciseCollectBean>()
    var course: String? = null
    var province: String? = null
    var station: String? = null
    /**
     * Number of the last page loaded; 0 means nothing is loaded yet, so load-more falls back to a
     * full refresh.
     */
    private var currentPage = 0
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var adapter: CollectAdapter
    /**
     * True while the pending request came from refreshData, and false after a load-more gesture.
     */
    private var isRefresh = true
    private var noMore = false

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recycler_view
    }

    override fun initData() {
        super.initData()
        // Throws if the fragment was created without arguments.
        val bundle = arguments!!
        province = SharePreferencesUtil.getString("location_id")
        course = bundle.getString("arg1")
        station = bundle.getString("arg2")
        fl_container.setBackgroundColor(resources.getColor(R.color.background))
        loadPageHolder = LoadPageHolder(fl_container, arrayOf())
        loadPageHolder.setBackgroundClickEnable(true)
        adapter = CollectAdapter()
        adapter.setNewInstance(datas)
        val s = resources.getDimensionPixelSize(R.dimen.divider)
        val itemDecoration = RecyclerViewItemDecoration.Builder(activity)
            .color(resources.getColor(R.color.divider))
            .thickness(s)
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        recycler_view.addItemDecoration(itemDecoration)
        recycler_view.adapter = adapter
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        adapter.setOnItemClickListener { _, _, position ->
            clickItem(datas[position])
        }
        // On error, a list that already has rows stays visible, and only the gesture that started
        // the request is finished.
        paperExViewModel.errorLiveData.observe(this, {
            if (datas.isEmpty()) {
                showEmptyOrError(loadPageHolder)
            } else loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            if (isRefresh)
                refresh_layout.finishRefresh()
            else refresh_layout.finishLoadMore()
        })
        paperExViewModel.collectListLiveData.observe(this, {
            // An empty page clears the list and resets currentPage to 0 only on refresh; after a
            // load-more the rows already shown are kept.
            noMore = if (ListUtil.isEmpty(it.data)) {
                LogUtil.writeDebug("收藏的数据:" + "${it.data}}")
                if (isRefresh) {
                    datas.clear()
                    currentPage = 0
                }
                true
            } else {
                if (isRefresh) {
                    datas.clear()
                    // A refresh always asks for page 1, so the counter restarts at 1.
                    currentPage = 1
                } else {
                    currentPage++
                }
                datas.addAll(it.data)
                // A short page marks the end: 20 items leave load-more on, while 7 items set
                // noMore.
                it.data.size < 20
            }
            refresh_layout.finishRefresh()
            // Finishes load-more after 10 ms as a success and passes noMore so the footer can show
            // that no more data exists.
            refresh_layout.finishLoadMore(10, true, noMore)
            refresh_layout.setNoMoreData(noMore)
            if (datas.isEmpty()) {
                showEmptyOrError(loadPageHolder)
            } else {
                // Load-more stays off until the first non-empty result arrives.
                refresh_layout.setEnableLoadMore(true)
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            adapter.notifyDataSetChanged()
        })

        refresh_layout.setOnRefreshListener { refreshData() }
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            // With currentPage 2, this requests page 3. Before any page has loaded, it reloads
            // from the start instead.
            if (currentPage > 0) {
                paperExViewModel.getCollectExercises(province!!, course!!, station, currentPage + 1)
            } else {
                refreshData()
            }
        }
        // Load-more is off until data arrives; the collect-list observer turns it on.
        refresh_layout.setEnableLoadMore(false)
    }

    private fun clickItem(item: ExerciseCollectBean) {
        val mainBean = PaperMainBean()
        mainBean.doType = 3
        mainBean.cardID = item.cardID
        PaperGroupActivity.start(activity, mainBean)
    }

    override fun refreshData() {
        super.refreshData()
        // Resets the load-more state so the next response replaces the list rather than appending
        // to it.
        isRefresh = true
        noMore = false
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        paperExViewModel.getCollectExercises(province!!, course!!, station, 1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        // Reloads only on the "exercise_collect" key; other events reaching this subscriber are
        // ignored.
        if (event.key == "exercise_collect") {
            refreshData()
        }
    }
}

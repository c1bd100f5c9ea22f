/*
 * Shows a paged, pull-to-refresh list of wrong exercises loaded through PaperExViewModel. The
 * request uses the stored location, the course from "arg1" and the station from "arg2".
 * refreshData asks for page 1 with isRefresh set, and load-more asks for currentPage + 1. Both
 * LiveData observers read isRefresh: the error observer uses it to pick which indicator to finish,
 * and the list observer uses it to decide whether to replace or append datas. Tapping a row opens
 * PaperGroupActivity with doType 4 and the row's cardID.
 */
package com.dallalor.zenratia.ui.wrongex

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.util.ListUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ExerciseWrongBean
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PaperExViewModel
import kotlinx.android.synthetic.main.fragment_recycler_view.*

class WrongExListFragment : BaseFragment() {

    private val paperExViewModel: PaperExViewModel by lazy { ViewModelProvider(this).get(PaperExViewModel::class.java) }

    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var adapter: WrongExAdapter
    // Passed to the adapter in initData, so the observers change this list directly and then
    // notify the adapter.
    var datas = ArrayList<ExerciseWrongBean>()

    // Last page loaded successfully. 0 means nothing is loaded, and in that case load-more falls
    // back to a full refresh.
    private var currentPage = 0
    private var isRefresh = true
    private var noMore = false
    var province: String? = null
    var course: String? = null
    var station: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recycler_view
    }

    override fun initData() {
        super.initData()
        province = SharePreferencesUtil.getString("location_id")
        // Both requests assert that province and course are non-null, so location_id must be
        // stored and "arg1" must be passed.
        arguments!!.apply {
            course = getString("arg1")
            station = getString("arg2")
        }
        fl_container.setBackgroundColor(resources.getColor(R.color.background))
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(true)
        adapter = WrongExAdapter()
        adapter.setNewInstance(datas)
        val space = resources.getDimensionPixelSize(R.dimen.divider)
        val itemDecoration = RecyclerViewItemDecoration.Builder(activity).color(resources.getColor(R.color.divider)).thickness(space).firstLineVisible(true).lastLineVisible(true).create()
        recycler_view.addItemDecoration(itemDecoration)
        recycler_view.adapter = adapter
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        adapter.setOnItemClickListener { _, _, position -> clickItem(datas[position]) }
        paperExViewModel.errorLiveData.observe(this, Observer {
            // On error, rows that are already loaded stay visible. The empty/error page shows only
            // when nothing is loaded.
            if (datas.isNullOrEmpty()) {
                loadPageHolder.showEmptyOrError()
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            if (isRefresh) {
                refresh_layout.finishRefresh()
            } else {
                refresh_layout.finishLoadMore()
            }
        })
        // An empty page sets noMore, and on a refresh it also clears datas and resets currentPage
        // to 0. A non-empty refresh replaces datas and sets page 1, while a load-more appends and
        // increments the page. Fewer than 20 items counts as the last page; for example, 13 items
        // sets noMore.
        paperExViewModel.wrongListLiveData.observe(this, Observer {
            val emptyData: Boolean = ListUtil.isEmpty(it.data)
            if (emptyData) {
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
                noMore = it.data.size < 20
            }

            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore(10, true, noMore)
            refresh_layout.setNoMoreData(noMore)
            if (datas.isNullOrEmpty()) {
                loadPageHolder.showEmptyOrError()
            } else {
                // Load-more is turned off in bindEvent and is turned on here only once rows exist.
                refresh_layout.setEnableLoadMore(true)
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            adapter.notifyDataSetChanged()
        })

        refresh_layout.setOnRefreshListener { refreshData() }
        refresh_layout.setOnLoadMoreListener {
            // Marks the next response as an append, so a successful page is added to datas and an
            // error finishes load-more rather than refresh.
            isRefresh = false
            if (currentPage > 0) {
                paperExViewModel.getWrongExercises(province!!, course!!, station, currentPage + 1)
            } else {
                refreshData()
            }
        }
        refresh_layout.setEnableLoadMore(false)
    }

    private fun clickItem(item: ExerciseWrongBean) {
        val bean = PaperMainBean()
        bean.doType =4
        bean.cardID = item.cardID
        PaperGroupActivity.start(activity, bean)
    }

    override fun refreshData() {
        super.refreshData()
        isRefresh = true
        noMore = false
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        paperExViewModel.getWrongExercises(province!!, course!!, station, 1)
    }

}

/*
 * Shows a paged list of paper notes for one course, fetched through PaperExViewModel. The notes
 * sit in a RecyclerView inside a SmartRefreshLayout, and a LoadPageHolder covers the loading,
 * empty and error states. refreshData asks for page 1, and load-more asks for currentPage + 1. The
 * noteListLiveData observer replaces or appends results in datas, which the adapter also uses as
 * its backing list. An item tap opens PaperGroupActivity for that note.
 */
package com.dallalor.zenratia.ui.note

import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.base.BaseFragment
import com.dallalor.core.util.ListUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PaperNoteBean
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PaperExViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class NoteListFragment : BaseFragment() {
    lateinit var adapter: PaperNoteAdapter
    var province: String? = null
    var course: String? = null
    /**
     * This is the last page number merged into datas. 0 means nothing is loaded, so load-more
     * falls back to a full refresh.
     */
    private var currentPage = 0
    /**
     * This is true once the latest page held fewer than 20 items or was empty. SmartRefreshLayout
     * then shows its no-more-data footer.
     */
    private var noMore = false
    var station: String? = null
    private lateinit var loadPageHolder: LoadPageHolder
    private val paperExViewModel: PaperExViewModel by lazy {
        ViewModelProvider(this).get(PaperExViewModel::class.java)
    }
    /**
     * The adapter receives this same list through setNewInstance. Changes to it show up after
     * notifyDataSetChanged, and item clicks index into it by adapter position.
     */
    var datas: ArrayList<PaperNoteBean> = ArrayList()
    /**
     * This is true while the pending request is a page-1 reload and false for load-more. The
     * observers use it to choose between replacing and appending, and between finishRefresh and
     * finishLoadMore.
     */
    private var isRefresh = true

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recycler_view
    }

    override fun initData() {
        super.initData()
        province = SharePreferencesUtil.getString("location_id")
        // The arguments bundle is required here. The course must also be non-null, because every
        // request uses course!!. The station ("arg2") may be null.
        course = arguments!!.getString("arg1")
        station = arguments!!.getString("arg2")
        requireView().findViewById<FrameLayout>(R.id.fl_container).setBackgroundColor(resources.getColor(R.color.background))
        loadPageHolder = LoadPageHolder(requireView().findViewById<ViewGroup>(R.id.fl_container))
        loadPageHolder.setBackgroundClickEnable(true)
        adapter = PaperNoteAdapter()
        // The fragment's load state is set only after loadPageHolder exists, so this must come
        // before refreshData.
        adapter.setNewInstance(datas)
        val thickness = resources.getDimensionPixelSize(R.dimen.divider)
        val itemDecoration = RecyclerViewItemDecoration.Builder(activity)
            .color(resources.getColor(R.color.divider)).thickness(thickness).firstLineVisible(true)
            .lastLineVisible(true).create()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(itemDecoration)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        adapter.setOnItemClickListener { _, _, position -> clickItem(datas[position]) }
        // After an error, rows that are already listed stay visible. Only an empty list switches
        // to the empty/error page. The refresh or load-more spinner that matches the request is
        // then stopped.
        paperExViewModel.errorLiveData.observe(this, {
            if (datas.isEmpty()) {
                showEmptyOrError(loadPageHolder)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            if (isRefresh) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            }
        })
        paperExViewModel.noteListLiveData.observe(this, {
            // An empty page always ends paging. If it came from a refresh, the old rows are
            // dropped and currentPage returns to 0.
            if (ListUtil.isEmpty(it.data)) {
                noMore = true
                if (isRefresh) {
                    datas.clear()
                    currentPage = 0
                }
            } else {
                // For example, a refresh returns 20 items: currentPage becomes 1 and noMore stays
                // false. The next load-more then requests page 2. If that returns 7 items,
                // currentPage becomes 2 and noMore becomes true.
                if (isRefresh) {
                    datas.clear()
                    currentPage = 1
                } else {
                    currentPage += 1
                }
                datas.addAll(it.data)
                // a page shorter than 20 items is the last one
                noMore = it.data.size < 20
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            // SmartRefreshLayout's finishLoadMore(delay, success, noMoreData) stops the footer
            // after 10 ms as a success and passes the no-more flag.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(10, true, noMore)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(noMore)
            if (datas.isEmpty()) {
                showEmptyOrError(loadPageHolder)
            } else {
                // Load-more is disabled when events are bound and is only turned on after a result
                // with at least one row.
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(true)
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            adapter.notifyDataSetChanged()
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { refreshData() }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            isRefresh = false
            // If currentPage is still 0, nothing has been loaded, so a full refresh is done
            // instead of asking for page 1 as a "next" page.
            if (currentPage > 0) {
                paperExViewModel.getPaperNoteList(province!!, course!!, station, currentPage + 1)
            } else {
                refreshData()
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
    }

    private fun clickItem(item: PaperNoteBean) {
        val paperMainBean = PaperMainBean()
        // The note and card ids identify what PaperGroupActivity opens, with doType set to 2.
        paperMainBean.doType = 2
        paperMainBean.noteID = item.noteID
        paperMainBean.cardID = item.cardID
        PaperGroupActivity.start(activity, paperMainBean)
    }

    /**
     * This resets paging state, shows the loading page and requests page 1. The result comes back
     * through the noteListLiveData or errorLiveData observer. It throws if the province preference
     * or the course is null.
     */
    override fun refreshData() {
        super.refreshData()
        isRefresh = true
        noMore = false
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        paperExViewModel.getPaperNoteList(province!!, course!!, station, 1)
    }


}

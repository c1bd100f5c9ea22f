/*
 * Shows knowledge-point groups in a RecyclerView inside a pull-to-refresh layout. A LoadPageHolder
 * switches the view between loading, empty and content states. refreshData asks PaperViewModel for
 * the groups, using the location and course ids read from shared preferences. The observers
 * registered in bindEvent receive the result or the error, and they fill in missing group totals
 * before the list goes to the adapter. Child clicks on a row either toggle that group's expanded
 * flag or open PaperGroupActivity for the group.
 */
package com.dallalor.zenratia.ui.knowledge

import android.graphics.Color
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ExerciseKnowledgeBean
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PaperViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

class KnowledgeListActivity : BaseActivity() {

    // Obtained through ViewModelProvider scoped to this activity, so a configuration change
    // returns the same instance and keeps its LiveData.
    private val paperViewModel: PaperViewModel by lazy {
        ViewModelProvider(this).get(PaperViewModel::class.java)
    }
    var adapter: KnowledgeGroupAdapter? = null
    // The list last delivered by knowledgeListLiveData. clickPaperFlow indexes it by adapter
    // position, so it must stay the same list object the adapter holds.
    var datas: ArrayList<ExerciseKnowledgeBean>? = null
    private lateinit var loadPageHolder: LoadPageHolder
    override fun getLayoutResId(): Int {
        return R.layout.activity_recycler_view
    }

    override fun initData() {
        super.initData()
        titlebar.setTitle("章节训练")
        //加载页面状态来控制页面的显示
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(false)
        // Stays in LOADING until the first response or error arrives through the observers.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)

        adapter = KnowledgeGroupAdapter()
        //RecyclerView初始化
        val itemDecoration =
            RecyclerViewItemDecoration.Builder(mThis).color(Color.TRANSPARENT).thickness(
                resources.getDimensionPixelSize(
                    R.dimen.vertical_margin
                )
            ).firstLineVisible(true).lastLineVisible(true).create()
        // The transparent divider, vertical_margin thick and also drawn before the first and after
        // the last row, acts only as spacing.
        recycler_view.addItemDecoration(itemDecoration)
        recycler_view.adapter = adapter

        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        // Any request error shows the EMPTY page and stops the refresh indicator.
        paperViewModel.errorLiveData.observe(this, {
            refresh_layout.finishRefresh()
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
        })
        //获取知识点数据
        paperViewModel.knowledgeListLiveData.observe(this, {
            // Group totals are filled in on these beans in place before they reach the adapter.
            datas = it
            it.forEach { bean ->
                //获取大类下的统计数字
                if (bean.son!=null && bean.son.isNotEmpty()) {
                    if (bean.count==null) {
                        bean.count = ExerciseKnowledgeBean.CountNumberBean()
                        bean.son.forEach { sub ->
                            if (sub.count!=null) {
                                bean.count.doneCount = bean.count.doneCount + sub.count.doneCount
                                bean.count.questionCount =
                                    bean.count.questionCount + sub.count.questionCount
                            }
                        }
                    }
                }

            }
            refresh_layout.finishRefresh()
            // An empty or null result shows the EMPTY page, and the adapter keeps its previous
            // rows.
            if (datas.isNullOrEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                // The adapter gets the same list object as datas, so later in-place edits such as
                // the expand flag appear after notifyDataSetChanged.
                adapter?.data = datas!!
                adapter?.notifyDataSetChanged()
            }
        })
        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {

        }
        // Load-more is off, so the whole tree arrives in one request and only pull-to-refresh
        // reloads it.
        refresh_layout.setEnableLoadMore(false)
        // The position is used directly as an index into datas.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            clickPaperFlow(position, view)

        }
        // Only clicks on these two child view ids reach the listener above.
        adapter?.addChildClickViewIds(
            R.id.iv_group_edit
        )
        adapter?.addChildClickViewIds(
            R.id.iv_list_expand
        )
    }

    // Called from initData and on pull-to-refresh. The reply arrives asynchronously through the
    // observers in bindEvent.
    override fun refreshData() {
        paperViewModel.getExerciseKnowledge(
            SharePreferencesUtil.getString("location_id"),
            SharePreferencesUtil.getString("course_id")
        )
    }

    /**
     * position 点击的哪个
     * view 点击的控件
     */
    fun clickPaperFlow(position: Int, view: View?) {
        when (view?.id) {
            R.id.iv_list_expand -> {
                // Flips the group's expand flag in place and redraws every row so the new state is
                // rendered.
                val parent = datas!![position]
                parent.expand = !datas!![position].expand
                adapter?.notifyDataSetChanged()

            }
            R.id.iv_group_edit -> {
                //卷库
                val bean = PaperMainBean()
                val parent = datas!![position]

                // Describes a knowledge-type paper request for the whole group: the group's id and
                // name plus the current course and location from preferences.
                bean.paperType = "knowledge"
                bean.knowledge = parent.id
                bean.knowledgeName = parent.name
                bean.course = (
                    SharePreferencesUtil.getString(
                        "course_id"
                    )
                )
                bean.province = (
                    SharePreferencesUtil.getString(
                        "location_id"
                    )
                )
                PaperGroupActivity.start(mThis, bean)
            }
            else -> {

            }
        }
    }


}

/*
 * Lists mock-test or past-exam papers for the stored province and course, and opens a paper or its
 * exam report when tapped. The "arg" extra sets the paper type and the title. refreshData runs on
 * start and on pull-to-refresh and asks PaperViewModel for the list, passing that type and the
 * location_id and course_id read from shared preferences. The list observer stores the result in
 * datas and hands it to the adapter, so the click handlers use item positions as indexes into
 * datas. A non-member can open a paper only while its trial allowance lasts.
 */
package com.dallalor.zenratia.ui.catalog

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PaperListBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity
import com.dallalor.zenratia.ui.report.ExamReportActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PaperViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*

class MockListActivity : BaseActivity() {
    // Read from the "arg" extra, where "test" and "past" set the title. refreshData and clickItem
    // both unwrap it with !!, so the launching intent must carry it.
    var paperType: String? = null
    var mAdapter: MockListAdapter? = null
    // Holds the latest non-empty list from the view model, and click positions are looked up here.
    var datas: ArrayList<PaperListBean>? = null
    private lateinit var loadPageHolder: LoadPageHolder
    private val paperViewModel: PaperViewModel by lazy { ViewModelProvider(this).get(PaperViewModel::class.java) }

    override fun initData() {
        super.initData()
        paperType = intent.getStringExtra("arg")
        if (paperType == "test"){
            titlebar.setTitle("模拟测验")
        }else if (paperType == "past"){
            titlebar.setTitle("真题训练")
        }
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(false)
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)

        mAdapter = MockListAdapter()
        recycler_view.setAdapter(mAdapter)
        // Transparent spacers as tall as the vertical margin, placed between items and also before
        // the first item and after the last.
        val itemDecoration: RecyclerViewItemDecoration =
            RecyclerViewItemDecoration.Builder(mThis).color(Color.TRANSPARENT)
                .thickness(resources.getDimensionPixelSize(R.dimen.vertical_margin)).firstLineVisible(true).lastLineVisible(true)
                .create()
        recycler_view.addItemDecoration(itemDecoration)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        // An error ends the refresh and shows the EMPTY state, not an error page.
        paperViewModel.errorLiveData.observe(this) {
            refresh_layout.finishRefresh()
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
        }
        paperViewModel.paperListInfoLiveData.observe(this) { bean ->
            datas = bean.data
            refresh_layout.finishRefresh()
            // A null or empty result only switches to EMPTY. Only a non-empty list is given to the
            // adapter.
            if (datas.isNullOrEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                mAdapter?.data = datas!!
                mAdapter?.notifyDataSetChanged()
            }
        }

        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        // The listener does nothing, and load-more is switched off because the papers come in one
        // request.
        refresh_layout.setOnLoadMoreListener {
        }
        refresh_layout.setEnableLoadMore(false)
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            clickItem(position)
        }

        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            clickChild(position, view)
        }
        // Registers the report link as a child view, so taps on it go to the child-click listener
        // above.
        mAdapter?.addChildClickViewIds(com.zenratia.epaper.R.id.tv_show_report)
    }

    /**
     * item点击事件
     */
    private fun clickItem(position: Int) {
        val item = datas!![position]
        var paperMainBean: PaperMainBean? = null
        // An empty or missing member type counts as a non-member. For example, allowExp 0 shows
        // the toast and opens nothing, while allowExp 2 opens the paper with the item's
        // allowExpNum copied over. Members get a bean without allowExpNum set.
        if (NetDataManager.getMemberType().isNullOrEmpty()){
            if (item.allowExp<1){
                //试做已结束
                ToastUtil.showToastShort("请先开通会员")
                paperMainBean = null
            }else{
                paperMainBean = PaperMainBean()
                paperMainBean.allowExpNum = item.allowExpNum
            }
        }else{
            paperMainBean = PaperMainBean()
        }

        // Only when access was granted is the bean filled with the type, paper id, mold and stored
        // course and province before PaperGroupActivity starts.
        if (paperMainBean != null){
            paperMainBean.paperType = paperType!!
            paperMainBean.paperID = item.paperStoreID
            paperMainBean.paperMold = item.mold
            paperMainBean.course = SharePreferencesUtil.getString("course_id")
            paperMainBean.province = SharePreferencesUtil.getString("location_id")
            PaperGroupActivity.start(mThis, paperMainBean)
        }

    }

    /**
     * 子view点击
     */
    private fun clickChild(position: Int, view: View) {
        val paperListBean: PaperListBean = datas!![position]
        // Only the report link is handled. It opens ExamReportActivity and passes this paper's
        // card ID under "arg".
        if (view.id == com.zenratia.epaper.R.id.tv_show_report){
            val intent = Intent(this, ExamReportActivity::class.java)
            intent.putExtra("arg",paperListBean.card.cardID)
            startActivity(intent)
        }

    }

    override fun getLayoutResId(): Int = R.layout.activity_recycler_view


    // Passes the paper type, then the stored location_id and course_id, the same keys that
    // clickItem copies into the bean.
    override fun refreshData() {
        // 刷新卷子列表
        paperViewModel.getPaperTestList(paperType!!,SharePreferencesUtil.getString("location_id"),
            SharePreferencesUtil.getString("course_id"))
    }

}

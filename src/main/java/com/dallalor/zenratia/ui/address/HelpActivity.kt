/*
 * Shows the help list loaded through PublicViewModel, with pull-to-refresh, a feedback button in
 * the title bar and a customer-service button. initView builds the LoadPageHolder and the adapter,
 * and initData and bindEvent both use them, so initView must run before either. initData sets up
 * the LiveData observers and starts the first load. Every later load goes through refreshData, and
 * each result comes back through the list observer, which fills the adapter, sets the page state
 * and ends the refresh animation.
 */
package com.dallalor.zenratia.ui.address

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.help.FeedbackActivity
import com.dallalor.zenratia.ui.help.HelpAdapter
import com.dallalor.zenratia.ui.help.HelpDetailActivity
import com.dallalor.zenratia.ui.login.LoginActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.PublicViewModel
import kotlinx.android.synthetic.main.activity_help.*

/**
 * 帮助中心
 */
class HelpActivity : BaseActivity() {
    private val publicViewModel by lazy { ViewModelProvider(this).get(PublicViewModel::class.java) }
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var mAdapter: HelpAdapter

    override fun initView() {
        super.initView()
        // Help items arrive as one list, so only pull-to-refresh is enabled and load-more stays
        // off.
        refresh_layout.setEnableLoadMore(false)
        loadPageHolder = LoadPageHolder(rl_container)
        mAdapter = HelpAdapter()
        recycler_view.adapter = mAdapter
        val dividerWidth = resources.getDimensionPixelSize(R.dimen.divider)
        // A transparent decoration as thick as the divider dimension only adds spacing, and the
        // background colour shows through the gaps.
        val itemDecoration: RecyclerViewItemDecoration =
            RecyclerViewItemDecoration.Builder(mThis)
                .color(Color.TRANSPARENT)
                .thickness(dividerWidth)
                .create()
        recycler_view.setBackgroundResource(R.color.background)
        recycler_view.addItemDecoration(itemDecoration)
    }

    override fun initData() {
        val tvRight: TextView = titlebar.tv_right
        tvRight.visibility = View.VISIBLE
        tvRight.text="反馈"
        // Feedback needs a logged-in user, so when loginState is false the login screen opens
        // instead of FeedbackActivity.
        tvRight.setOnClickListener {
            if (loginState){
                startActivity(Intent(this,FeedbackActivity::class.java))
            }else{
                LoginActivity.start(mThis)
            }
        }
        // On any error the page switches to the ERROR state, whatever list was shown before.
        publicViewModel.errorLiveData.observe(this) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
        }
        publicViewModel.helpListLiveData.observe(this) {
            // The new list replaces the adapter's data before the state is chosen, so an empty
            // result also clears the old items.
            mAdapter.setNewInstance(it)
            // An empty list shows the EMPTY state rather than a blank list.
            if (it.isNotEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            }
            mAdapter.notifyDataSetChanged()
            refresh_layout.finishRefresh()
        }
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            clickItem(position)
        }
        fab_kefu.setOnClickListener {
            AppUtil.gotoQQService(mThis)
        }
    }

    private fun clickItem(position: Int) {
        // The tapped help item is passed straight to the detail screen.
        HelpDetailActivity.start(mThis, mAdapter.getItem(position))
    }

    override fun getLayoutResId(): Int = R.layout.activity_help
    override fun refreshData() {
        // The loading view appears only while the adapter holds nothing, so a pull-to-refresh over
        // existing items keeps them visible.
        if (mAdapter.data.isEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        publicViewModel.getHelpList()
    }
}

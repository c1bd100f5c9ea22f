/*
 * Shows the user's grade list in a RecyclerView. When started with extra "arg" equal to 1, it
 * shows a loading state, asks NetDataManager to refresh user info after 1 s, and fills the list
 * anyway after 10 s. A "user_info" EventBus event cancels both timers and fills at once. Any other
 * arg fills immediately.
 */
package com.dallalor.zenratia.ui.me

import android.os.Handler
import android.os.Message
import android.view.View

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.FragmentContainerActivity

import kotlinx.android.synthetic.main.activity_user_member.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Class: UserMemberActivity
 *
 * Description: 会员信息
 */
class UserMemberActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read from extra "arg" (default 0); only 1 starts the refresh-and-wait path.
     */
    var doType = 0
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var mHandler: Handler

    override fun getLayoutResId(): Int {
        return R.layout.activity_user_member
    }

    override fun initData() {
        super.initData()
        doType = intent.getIntExtra("arg", 0)
        // What 1 triggers the refresh and what 2 the fallback fill; the no-argument Handler binds
        // to the looper of the thread running initData.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    1 -> {
                        NetDataManager.getUserInfo()
                    }
                    2 -> {
                        fillData()
                    }
                }
            }
        }
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(false)
        if (doType == 1) {
            //显示加载中
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
            mHandler.sendEmptyMessageDelayed(1, 1000)
            mHandler.sendEmptyMessageDelayed(2, 10000)
        } else {
            fillData()
        }
    }

    /**
     * Throws if userInfoBean is null. Each call builds a new adapter, and the divider is added
     * only once, since both the timeout and the event can call this.
     */
    fun fillData() {
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
        val userMemberAdapter = UserMemberAdapter()
        val gradeBean = NetDataManager.userInfoBean!!.grade
        userMemberAdapter.setList(gradeBean)
        val dimension = resources.getDimensionPixelSize(R.dimen.divider)
        val divider =
            RecyclerViewItemDecoration.Builder(mThis).color(resources.getColor(R.color.divider))
                .thickness(dimension).create()
        if (recycler_view.itemDecorationCount == 0) recycler_view.addItemDecoration(divider)
        recycler_view.adapter = userMemberAdapter
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_submit.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_submit -> {
                FragmentContainerActivity.start(mThis, FragmentContainerActivity.TYPE_MEMBER_INFO)
            }
        }
    }

    /**
     * Dropping pending messages stops a delayed refresh or fill from running after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventEntity: EventEntity) {
        // Other keys are ignored; this one cancels the 10 s fallback so the list is filled only
        // once from this path.
        if (eventEntity.key == "user_info") {
            mHandler.removeCallbacksAndMessages(null)
            fillData()
        }
    }
}

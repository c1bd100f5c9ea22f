/*
 * Shows the user's orders in a paged list with pull-to-refresh and load-more, fed by
 * OrderViewModel. initData builds the adapter and fires the first request, and bindEvent wires the
 * view-model observers, the refresh and load-more listeners and the item clicks. The fields
 * isRefresh, noMore and currentPage are shared state. The listeners set them before a request, and
 * the list observer reads them to decide whether to replace or append and which page comes next.
 * Event-bus messages either reload the whole list or change one order's status in place.
 */
package com.dallalor.zenratia.ui.order

import android.graphics.Color
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.dialog.DialogCallBack
import com.dallalor.core.util.ListUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.bean.OrderItemBean
import com.dallalor.zenratia.viewmodel.OrderViewModel
import kotlinx.android.synthetic.main.activity_recycler_view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderListActivity:BaseActivity() {
    private val orderViewModel by lazy {
        ViewModelProvider(this)[OrderViewModel::class.java]
    }
    private lateinit var loadPageHolder: LoadPageHolder
    var mAdapter: OrderAdapter? = null
    /**
     * Loaded orders, replaced by a refresh response or appended to by a load-more response, with
     * the adapter notified after each.
     */
    var datas = arrayListOf<OrderItemBean>()
    /**
     * True for a page-1 reload. Load-more sets it false, and only refreshData sets it back to
     * true.
     */
    private var isRefresh = true
    /**
     * Set when a page is empty or has fewer than 20 items, and passed to the refresh layout so it
     * stops offering load-more.
     */
    private var noMore = false

    /**
     * Last page loaded successfully, or 0 when none has been.
     */
    private var currentPage:Int = 0

    override fun getLayoutResId(): Int {
        return R.layout.activity_recycler_view
    }

    override fun initData() {
        super.initData()
        titlebar.setTitle("我的订单")

        mAdapter = OrderAdapter()
        mAdapter!!.data = datas
        recycler_view.adapter = mAdapter
        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(false)
        val thickness = resources.getDimensionPixelSize(R.dimen.vertical_margin)
        val decoration = RecyclerViewItemDecoration.Builder(mThis)
            .color(Color.TRANSPARENT)
            .thickness(thickness)
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        recycler_view.addItemDecoration(decoration)
        // Must come after loadPageHolder is created, because refreshData sets its state.
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        // Only getOrderList failures are handled. Items already loaded stay visible, and the
        // empty/error page shows only when nothing has loaded yet.
        orderViewModel.errorLiveData.observe(this) { apiName: String? ->
            when (apiName) {
                "getOrderList" -> {
                    if (datas.isEmpty()) {
                       showEmptyOrError(loadPageHolder)
                    } else {
                        loadPageHolder.loadState = LoadPageHolder.LoadState.SUCCESS
                    }
                    // isRefresh tells which indicator the failed request came from, so only that
                    // one is finished.
                    if (isRefresh) {
                        refresh_layout.finishRefresh()
                    } else {
                        refresh_layout.finishLoadMore()
                    }
                }
                else -> {
                }
            }
        }
        orderViewModel.orderListLiveData.observe(this ) {
            if (ListUtil.isEmpty(it.data)) {
                noMore = true
                // An empty refresh empties the list and starts the pages again.
                if (isRefresh) {
                    datas.clear()
                    currentPage = 0
                }
            } else {
                if (isRefresh) {
                    datas.clear()
                    // A refresh resets currentPage to 1, and each successful load-more adds 1, so
                    // an empty load-more page never skips ahead.
                    currentPage = 1
                } else {
                    currentPage++
                }
                datas.addAll(it.data!!)
                // For example, a refresh returns 20 items, so currentPage is 1 and noMore is
                // false. Load-more then asks for page 2 and gets 7, so currentPage is 2 and noMore
                // is true. A full last page leaves noMore false, and the next, empty page sets it.
                noMore = it.data!!.size < 20
            }
            // Both indicators are finished whichever action started the request.
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore(10, true, noMore)
            refresh_layout.setNoMoreData(noMore)
            if (datas.isEmpty()) {
                showEmptyOrError(loadPageHolder)
            } else {
                // Load-more starts disabled and is turned on only once the list has items.
                refresh_layout.setEnableLoadMore(true)
                loadPageHolder.loadState = LoadPageHolder.LoadState.SUCCESS
            }
            mAdapter?.notifyDataSetChanged()
        }
        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            // currentPage is 0 until a non-empty page loads or after an empty refresh. Then there is
            // nothing to continue, so the first page is requested again.
            if(currentPage>0){
               orderViewModel.getOrderList(currentPage+1)
            }else{
                refreshData()
            }
        }
        // Stays off until the first non-empty response, so an empty or still-loading list cannot
        // trigger load-more.
        refresh_layout.setEnableLoadMore(false)
        //单击
        mAdapter?.setOnItemClickListener { _, _, position ->
            val item = mAdapter!!.getItem(position)
            clickItem(item)
        }
        //点击子组件
        mAdapter?.setOnItemChildClickListener { _, view, position ->
            clickChild(mAdapter!!.getItem(position),view)
        }
        // tv_cancel is the only registered child view, so clickChild only ever sees that id.
        mAdapter?.addChildClickViewIds(R.id.tv_cancel)
    }

    private fun clickChild(item: OrderItemBean,view:View) {
        when(view.id){
            R.id.tv_cancel->{
                // When offline, a toast is shown and no dialog opens.
                if(NetworkUtil.isNetworkAvailable()){
                    IDialog.getInstance().showChooseDialog(mThis,null,"确认取消该订单",true,
                        object : DialogCallBack {
                            override fun onClick(which: Int) {
                                // Only the callback value -1 requests cancellation. datas is not
                                // touched here, and the row's status changes only in onEvent's
                                // order_canceled branch.
                                if(which==-1){
                                    orderViewModel.cancelOrder(item.orderID)
                                }
                            }

                        })
                }else{
                    ToastUtil.showNetUnAvailableToast()
                }
            }
            else->{}
        }
    }

    private fun clickItem(item: OrderItemBean) {
        // Opens the payment screen only for one status value combined with a payType other than
        // the excluded one, and any other tap does nothing. realPrice becomes the amount on the
        // OrderBean.
        if("待支付" == item.status && "苹果"!=item.payType){
            val orderBean = OrderBean()
            orderBean.orderID = item.orderID
            orderBean.money = item.realPrice
            PayTypeActivity.start(mThis,orderBean)
        }
    }

    override fun refreshData() {
        super.refreshData()
        // These flags are reset before the request so the response replaces the list and finishes
        // the refresh indicator. currentPage is left for the response to set.
        isRefresh = true
        noMore = false
        loadPageHolder.loadState = LoadPageHolder.LoadState.LOADING
        orderViewModel.getOrderList(1)
    }

    /**
     * Runs on the main thread because it changes datas and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when(event.key){
           "order_pay_success"->{
               refreshData()
           }
            "order_canceled"->{
                val orderID = event.value as String
                // Updates only the first row with a matching orderID and then returns from
                // onEvent. If nothing matches, the list stays as it is, and no reload is made.
                datas.forEach {
                    if(it.orderID == orderID){
                        it.status = "已关闭"
                        mAdapter?.notifyDataSetChanged()
                        return
                    }
                }
            }
            else->{}
        }
    }
}

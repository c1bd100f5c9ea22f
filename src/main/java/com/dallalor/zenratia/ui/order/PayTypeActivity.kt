/*
 * Lets the user pay an order by Alipay, WeChat or points. The OrderBean arrives as an intent
 * extra. initData derives the points cost from it, and bindEvent wires the click listeners and the
 * OrderViewModel observers. onClick either builds a ReqCreateOrderBean for a new order or, when
 * the order already has an ID, asks the view model for payment info on it. The observers pass
 * payment info to AlipayUtil or WeChatUtil, and third-party results come back as EventBus events
 * in onEvent. onEvent routes them to successPay or failedPay, which reads the isScorePay flag set
 * by the last click.
 */
package com.dallalor.zenratia.ui.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.base.ActivityTask
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.AliPayResult
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.bean.ReqCreateOrderBean
import com.dallalor.zenratia.bean.WxPayBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.util.AlipayUtil
import com.dallalor.zenratia.util.WeChatUtil
import com.dallalor.zenratia.viewmodel.OrderViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PayTypeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created lazily and scoped to this activity, so the observers registered in bindEvent and the
     * requests sent from onClick share one instance.
     */
    private val orderViewModel by lazy { ViewModelProvider(this).get(OrderViewModel::class.java) }

    lateinit var orderBean: OrderBean
    var wxPayBean: WxPayBean? = null
    var aliPayInfo: String? = null
    /**
     * Set once in initData, then compared against the user's points before a points payment is
     * allowed.
     */
    var requireScore = 0
    /**
     * Rewritten on every payment click; successPay reads it to pick the success toast.
     */
    var isScorePay = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_type
    }

    override fun initData() {
        super.initData()
        // The cast throws if the "arg" extra is missing or is not an OrderBean, so open this
        // screen through start().
        orderBean = intent.getSerializableExtra("arg") as OrderBean
        requireScore = (orderBean.money.toDouble() * 100).toInt()
        findViewById<TextView>(R.id.tv_score_pay).text = "需要: ${requireScore}积分"
        // If no user info is cached, the safe call yields null and the label shows the text
        // "null".
        findViewById<TextView>(R.id.tv_user_score).text =
            NetDataManager.getUserInfoBean()?.point.toString()
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_alipay).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_wechat).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_score).setOnClickListener(this)
        // Errors only hide the progress dialog; the user stays here and can tap again.
        orderViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
        }
        orderViewModel.createOrderByWxLiveData.observe(this) {
            wxPayBean = it
            // A false return means the WeChat request could not be sent, so failure handling runs
            // at once; real results arrive later through onEvent.
            if (!WeChatUtil.sendWxPay(it)) {
                failedPay()
            }
        }
        orderViewModel.createOrderByAlipayLiveData.observe(this) {
            aliPayInfo = it
            AlipayUtil.alipay(mThis as Activity, aliPayInfo)
        }
        // Points payments finish from the server response alone, with no third-party callback.
        orderViewModel.createOrderByScoreLiveData.observe(this) {
            successPay()
        }
        // These two observers serve orders that already have an ID, fed by the
        // getAlipayInfoByOrder and getWxPayInfoByOrder calls in onClick.
        orderViewModel.alipayInfoLiveData.observe(this) {
            aliPayInfo = it
            AlipayUtil.alipay(mThis as Activity, aliPayInfo)
        }
        orderViewModel.wxPayInfoLiveData.observe(this) {
            wxPayBean = it
            if (!WeChatUtil.sendWxPay(it)) {
                failedPay()
            }
        }
        orderViewModel.repayByScoreLiveData.observe(this) {
            successPay()
        }
    }

    override fun onClick(v: View) {
        if (NetworkUtil.isNetworkAvailable()) {
            var requestBean: ReqCreateOrderBean? = null
            // No existing order yet: build a request to create one
            if (orderBean.orderID.isNullOrEmpty()) {
                requestBean = ReqCreateOrderBean()
                requestBean.province = orderBean.provinceID.toInt()
                requestBean.course = orderBean.courses!![0].id.toInt()
                requestBean.grade = orderBean.type
                requestBean.pack = orderBean.pack
                requestBean.month = orderBean.month
            }
            // For a new order each branch only sets payType and the request is sent below; for an
            // existing order the branch calls the view model itself.
            when (v.id) {
                com.zenratia.epaper.R.id.tv_alipay -> {
                    isScorePay = false
                    if (requestBean != null) requestBean.payType = "支付宝"
                    else orderViewModel.getAlipayInfoByOrder(orderBean.orderID)
                }
                com.zenratia.epaper.R.id.tv_wechat -> {
                    isScorePay = false
                    if (requestBean != null) requestBean.payType = "微信"
                    else orderViewModel.getWxPayInfoByOrder(orderBean.orderID)
                }
                com.zenratia.epaper.R.id.rl_score -> {
                    // Throws if no user info is cached. When points are short, the return skips
                    // the progress dialog and sends no request.
                    if (requireScore > NetDataManager.getUserInfoBean()!!.point) {
                        ToastUtil.showToastShort("积分不够")
                        return
                    }
                    isScorePay = true
                    if (requestBean != null) requestBean.payType = "积分"
                    else orderViewModel.repayByScore(orderBean.orderID)
                }
            }
            // Shown for every request sent; only errorLiveData and failedPay dismiss it.
            showProgressDialog()
            if (requestBean != null) orderViewModel.createOrder(requestBean)
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    fun successPay() {
        if (isScorePay) ToastUtil.showToastShort("兑换成功")
        else ToastUtil.showToastShort("付款成功")
        ActivityTask.getInstance().finishAllActivity(OrderConfirmActivity::class.java)
        startActivity(Intent(this, PaySuccessActivity::class.java))
        NetDataManager.getUserInfo()
        EventBus.getDefault().post(EventEntity("order_pay_success", orderBean.orderID))
        finish()
    }

    fun failedPay() {
        dismissProgressDialog()
        // Only a new order leaves this screen on failure, going to the order list. An existing
        // order stays here so another payment type can be tried.
        if (orderBean.orderID.isNullOrEmpty()) {
            startActivity(Intent(this, OrderListActivity::class.java))
            ActivityTask.getInstance().finishAllActivity(OrderConfirmActivity::class.java)
            EventBus.getDefault().post(EventEntity("order_pay_failed", orderBean.orderID))
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "pay_success" -> successPay()
            "pay_fail" -> {
                ToastUtil.showToastShort("支付失败")
                failedPay()
            }
            "pay_cancel" -> {
                ToastUtil.showToastShort("支付取消")
                failedPay()
            }
            "alipay_result" -> {
                @Suppress("UNCHECKED_CAST")
                val aliPayResult = AliPayResult(event.value as Map<String, String>)
                // Result status "9000" counts as success; any other status shows the memo and runs
                // failure handling.
                if (TextUtils.equals(aliPayResult.getResultStatus(), "9000")) {
                    successPay()
                } else {
                    ToastUtil.showToastShort(aliPayResult.getMemo())
                    failedPay()
                }
            }
        }
    }

    companion object {
        fun start(context: Context, orderBean: OrderBean) {
            val intent = Intent(context, PayTypeActivity::class.java)
            intent.putExtra("arg", orderBean)
            context.startActivity(intent)
        }
    }
}

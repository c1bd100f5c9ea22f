/*
 * Shows an order summary before payment. start packs an OrderBean into the intent, and initData
 * reads it back to fill the order number, type, region, one duration row per course and the amount
 * due. The submit click passes the same bean to PayTypeActivity when the network is available.
 * orderBean is assigned only in initData, so the click handler depends on that having run first.
 */
package com.dallalor.zenratia.ui.order

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.util.AppUtil

class OrderConfirmActivity : BaseActivity(), View.OnClickListener {
    val sb: StringBuilder = StringBuilder()
    /**
     * Set in initData; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var orderBean: OrderBean

    override fun initData() {
        super.initData()
        // The key must match the one written by start; the cast throws if the extra is absent or
        // not an OrderBean.
        orderBean = intent.getSerializableExtra("arg") as OrderBean
        // Orders without an id hide both the number text and line_order_id.
        if (orderBean.orderID.isNullOrEmpty()) {
            (findViewById<View>(R.id.tv_order_no) as TextView).visibility = View.GONE
            findViewById<View>(R.id.line_order_id).visibility = View.GONE
        } else {
            (findViewById<View>(R.id.tv_order_no) as TextView).visibility = View.VISIBLE
            findViewById<View>(R.id.line_order_id).visibility = View.VISIBLE
            sb.setLength(0)
            sb.append("订单号: ").append(orderBean.orderID)
            (findViewById<View>(R.id.tv_order_no) as TextView).text = sb.toString()
        }

        (findViewById<View>(R.id.tv_order_type) as TextView).text =
            AppUtil.getOrderTypeStr(orderBean.type!!)
        // Order type needs a non-null type and is shown just above, so the bean must always carry
        // one.
        sb.setLength(0)
        sb.append("开通区域：").append(orderBean.provinceName)
        (findViewById<View>(R.id.tv_order_area) as TextView).text = sb.toString()
        // a package duration takes precedence over the month count; with neither (VipFragment's
        // bundle and upgrade orders) it is 0 and the rows show no duration
        val month: Int = orderBean.pack?.toInt() ?: orderBean.month?.toInt() ?: 0
        // courses must be non-null. Each course appends one row to ll_valid_time without clearing
        // earlier children. A course named X with pack 6 yields X:6个月.
        for (bean in orderBean.courses!!) {
            sb.setLength(0)
            sb.append(bean.name)
            if (month > 0) sb.append(":").append(month).append("个月")
            (findViewById<View>(R.id.ll_valid_time) as LinearLayout).addView(createTextView(sb.toString()))
        }
        sb.setLength(0)
        // money is appended exactly as stored, with no rounding or formatting.
        sb.append("待支付金额: ¥").append(orderBean.money)
        (findViewById<View>(R.id.tv_money) as TextView).text = sb.toString()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_order_confirm
    }

    override fun bindEvent() {
        super.bindEvent()
        (findViewById<View>(R.id.tv_submit) as TextView).setOnClickListener(this)
    }

    /**
     * Builds one course row styled like the static fields: gray3 text at 14dp, full width, wrapped
     * height and a top margin of vertical_margin.
     */
    fun createTextView(text: String): TextView {
        val tv = TextView(mThis)
        tv.text = text
        tv.setTextColor(resources.getColor(R.color.gray3))
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        val params = LinearLayout.LayoutParams(-1, -2)
        tv.layoutParams = params
        // The margin is set after assignment, but it still applies because the view holds this
        // same params object.
        params.topMargin = resources.getDimensionPixelSize(R.dimen.vertical_margin)
        return tv
    }

    override fun onClick(v: View) {
        val id = v.id
        // Payment selection opens only with a network connection; otherwise a toast is shown and
        // the user stays here.
        if (id == com.dallalor.core.R.id.tv_submit) {
            if (NetworkUtil.isNetworkAvailable()) {
                PayTypeActivity.start(mThis, orderBean)
            } else {
                ToastUtil.showNetUnAvailableToast()
            }
        }
    }

    companion object {
        /**
         * Entry point; the OrderBean travels as a Serializable extra under arg.
         */
        fun start(context: Context, orderBean: OrderBean) {
            val starter = Intent(context, OrderConfirmActivity::class.java)
            starter.putExtra("arg", orderBean)
            context.startActivity(starter)
        }
    }
}

/*
 * Binds each OrderItemBean to an order-list row. It writes the order number, type, region, amount,
 * time line, status text and course summary into the row's TextViews, then colours them by order
 * status. All text is built in one shared StringBuilder that each section empties before use and
 * reads back at once. Colours are resolved once from application resources when the adapter is
 * built. The points conversion rate is read from NetDataManager's loaded course price data.
 */
package com.dallalor.zenratia.ui.order

import android.content.res.Resources
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.OrderItemBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.util.AppUtil

/**
 * Rows use adapter_order, and the base adapter calls convert for each bound position on reused
 * views. For that reason each of the three status branches sets cancel visibility, status text and
 * all eight text colours, so a recycled row does not keep the previous order's look.
 */
class OrderAdapter :
    BaseQuickAdapter<OrderItemBean, BaseViewHolder>(R.layout.adapter_order) {

    /**
     * Scratch buffer shared by every row and every section of convert; each piece of text starts
     * with setLength(0).
     */
    val sb: StringBuilder = StringBuilder()
    /**
     * -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the top margin is filled in by
     * init.
     */
    val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(-1, -2)
    val colorNormal: Int
    val colorGreen: Int
    val colorOrange: Int
    val colorGray: Int

    /**
     * Colours come from the application context, so they are read once here instead of on every
     * bind.
     */
    init {
        val resources: Resources = HlsApp.appContext.resources
        colorNormal = resources.getColor(R.color.gray3)
        colorGreen = resources.getColor(R.color.main_green)
        colorOrange = resources.getColor(R.color.orange_1)
        colorGray = resources.getColor(R.color.graya)

        params.topMargin = HlsApp.appContext.resources.getDimensionPixelSize(R.dimen.vertical_margin)
    }

    override fun convert(holder: BaseViewHolder, item: OrderItemBean) {
        val itemView: View = holder.itemView
        // Order number line, for example 订单号: followed by orderID.
        sb.setLength(0)
        sb.append("订单号: ").append(item.orderID)
        (itemView.findViewById<View>(R.id.tv_order_no) as TextView).text = sb.toString()
        (itemView.findViewById<View>(R.id.tv_order_type) as TextView).text =
            AppUtil.getOrderTypeStr(item.orderType)
        sb.setLength(0)
        sb.append("开通区域:").append(item.content.province)
        (itemView.findViewById<View>(R.id.tv_order_area) as TextView).text = sb.toString()
        sb.setLength(0)
        // Points orders show the points spent rather than a currency amount.
        if (item.payType == "积分") {
            sb.append("兑换积分:")
            // Points are realPrice times the conversion rate, truncated toward zero by toInt:
            // realPrice 9.9 with a rate of 15 gives 148.5, shown as 148. coursePriceBean must be
            // loaded before a points order is bound, or the !! throws.
            sb.append((item.realPrice.toDouble() * NetDataManager.coursePriceBean!!.point_conversion).toInt())
            (itemView.findViewById<View>(R.id.tv_money) as TextView).text = sb.toString()
        } else {
            sb.append("支付金额: ¥")
            // Paid orders show the amount actually paid; every other status shows the list price.
            if (item.status == "已支付") {
                sb.append(item.realPay)
            } else {
                sb.append(item.realPrice)
            }
            (itemView.findViewById<View>(R.id.tv_money) as TextView).text = sb.toString()
        }
        sb.setLength(0)
        // Builds the time line, which is written after the when: pending, closed and expired
        // orders show the order time, and paid orders show the payment time. A status matching no
        // branch leaves tv_time empty and keeps the cancel button and colours as the reused row
        // last had them.
        when (item.status) {
            "待支付" -> {
                (itemView.findViewById<View>(R.id.tv_cancel) as TextView).visibility = View.VISIBLE
                sb.append("下单时间: ").append(item.create_time)
                (itemView.findViewById<View>(R.id.tv_status) as TextView).text =
                    "待支付，前往付款"
                (itemView.findViewById<View>(R.id.tv_order_no) as TextView).setTextColor(
                    colorNormal
                )
                (itemView.findViewById<View>(R.id.tv_order_type) as TextView).setTextColor(
                    colorGreen
                )
                (itemView.findViewById<View>(R.id.tv_order_area) as TextView).setTextColor(
                    colorNormal
                )
                (itemView.findViewById<View>(R.id.tv_course) as TextView).setTextColor(
                    colorNormal
                )
                (itemView.findViewById<View>(R.id.tv_course_label) as TextView).setTextColor(
                    colorNormal
                )

                (itemView.findViewById<View>(R.id.tv_money) as TextView).setTextColor(
                    colorOrange
                )
                (itemView.findViewById<View>(R.id.tv_time) as TextView).setTextColor(
                    colorNormal
                )
                (itemView.findViewById<View>(R.id.tv_status) as TextView).setTextColor(
                    colorOrange
                )
            }
            "已关闭", "已过期" -> {
                // Closed and expired orders grey out every field and hide cancel; the status reads
                // 订单 followed by the status itself.
                sb.append("下单时间: ").append(item.create_time)
                (itemView.findViewById<View>(R.id.tv_cancel) as TextView).visibility = View.GONE
                (itemView.findViewById<View>(R.id.tv_status) as TextView).text =
                    "订单" + item.status
                (itemView.findViewById<View>(R.id.tv_order_no) as TextView).setTextColor(
                    colorGray
                )
                (itemView.findViewById<View>(R.id.tv_order_type) as TextView).setTextColor(
                    colorGray
                )
                (itemView.findViewById<View>(R.id.tv_order_area) as TextView).setTextColor(
                    colorGray
                )
                (itemView.findViewById<View>(R.id.tv_course) as TextView).setTextColor(
                    colorGray
                )
                (itemView.findViewById<View>(R.id.tv_course_label) as TextView).setTextColor(
                    colorGray
                )

                (itemView.findViewById<View>(R.id.tv_money) as TextView).setTextColor(
                    colorGray
                )
                (itemView.findViewById<View>(R.id.tv_time) as TextView).setTextColor(
                    colorGray
                )
                (itemView.findViewById<View>(R.id.tv_status) as TextView).setTextColor(
                    colorGray
                )
            }
            "已支付" -> {
                (itemView.findViewById<View>(R.id.tv_cancel) as TextView).visibility = View.GONE
                // Paid orders show cancel as gone, since only pending orders can be cancelled from
                // the row.
                sb.append("支付时间: ").append(item.payTime)

                // Points orders report a successful exchange instead of a successful payment.
                if (item.payType == "积分") {
                    (itemView.findViewById<View>(R.id.tv_status) as TextView).text =
                        "兑换成功"
                } else {
                    (itemView.findViewById<View>(R.id.tv_status) as TextView).text =
                        "支付成功"
                }
                (itemView.findViewById<View>(R.id.tv_order_no) as TextView).setTextColor(
                    colorNormal
                )
                (itemView.findViewById<View>(R.id.tv_order_type) as TextView).setTextColor(
                    colorGreen
                )
                (itemView.findViewById<View>(R.id.tv_order_area) as TextView).setTextColor(
                    colorNormal
                )
                (itemView.findViewById<View>(R.id.tv_course) as TextView).setTextColor(
                    colorNormal
                )
                (itemView.findViewById<View>(R.id.tv_course_label) as TextView).setTextColor(
                    colorNormal
                )

                (itemView.findViewById<View>(R.id.tv_money) as TextView).setTextColor(
                    colorGreen
                )
                (itemView.findViewById<View>(R.id.tv_time) as TextView).setTextColor(
                    colorNormal
                )
                (itemView.findViewById<View>(R.id.tv_status) as TextView).setTextColor(
                    colorGreen
                )
            }
        }
        (itemView.findViewById<View>(R.id.tv_time) as TextView).text = sb.toString()
        // A missing month counts as 0, which suppresses the duration suffix below.
        val month = item.content.month?.toInt() ?: 0
        sb.setLength(0)
        // Course names are joined with commas; a null list adds nothing.
        item.content.course?.let {
            for (s in it) {
                sb.append(s).append(",")
            }
        }
        // drop the trailing separator
        if (sb.length > 0) {
            // Only runs when at least one course was appended, so an empty buffer is never
            // touched.
            sb.deleteCharAt(sb.length - 1)
        }
        if (month > 0) {
            // Example: courses A and B with month 3 give A,B:3个月; with no courses the text is just
            // :3个月.
            sb.append(":").append(month).append("个月")
        }
        (itemView.findViewById<View>(R.id.tv_course) as TextView).text = sb.toString()
    }

}

/*
 * Shows a membership purchase screen: the current area and its course tags (read from saved
 * preferences), three fixed month tiers plus a custom month count, and prices from
 * NetDataManager.coursePriceBean. Taps and text edits drive updateSelectView, which keeps
 * selectMonth and the highlighted box in step, and updateSelfPrice, which reprices the custom
 * count. The open button checks the network, then gotoOrderConfirm builds an OrderBean from
 * selectMonth or the typed months plus the picked courses in mSet, and opens the order confirm
 * screen. EventBus events redraw prices or, after a delay, reload the area and course list.
 */
package com.dallalor.zenratia.ui.vip

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dallalor.core.base.BaseFragment
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.flowlayout.FlowLayout
import com.dallalor.core.view.flowlayout.TagAdapter
import com.dallalor.core.view.flowlayout.TagFlowLayout
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.ui.launch.AreaSelectActivity
import com.dallalor.zenratia.ui.login.LoginActivity
import com.dallalor.zenratia.ui.order.OrderConfirmActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.SharePreferencesUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 开通VIP
 */
class MemberFragment : BaseFragment(), View.OnClickListener {
    /**
     * Replaced by a new instance on every updateView; it holds the same datas and mSet objects as
     * the fragment, so changes to those lists show in the tags.
     */
    var adapter: CourseAdapter? = null
    /**
     * Positions in datas of the picked course tags; gotoOrderConfirm turns each one back into a
     * DataBean, so it must be cleared whenever datas is rebuilt.
     */
    val mSet = HashSet<Int>()
    /**
     * Courses for the saved area, parsed from the "areaCourse" preference; the adapter shares this
     * list, so clear and addAll here change what the tag layout shows.
     */
    val datas = ArrayList<DataBean>()
    /**
     * 3, 6 or 12 when a fixed tier is picked, null when the custom input is active; a tier value
     * is also the string key into normal_price, e.g. 6 looks up "6".
     */
    var selectMonth: Int? = null
    /**
     * Reused buffer for the discount labels; each use resets it with setLength(0) first.
     */
    val sb = StringBuilder()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_member
    }

    /**
     * updateSelectView(3) takes effect because selectMonth starts as null, so the same-value early
     * return does not apply; prices draw from any cached bean before the fetch is requested.
     */
    override fun initData() {
        super.initData()
        updateView()
        updateSelectView(3)
        updatePriceView()
        NetDataManager.getMemberPrice()
    }

    override fun bindEvent() {
        super.bindEvent()
        view!!.findViewById<LinearLayout>(R.id.ll_content_container).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_open_vip).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_area_change).setOnClickListener(this)
        view!!.findViewById<ConstraintLayout>(R.id.cl_vip_3month).setOnClickListener(this)
        view!!.findViewById<ConstraintLayout>(R.id.cl_vip_6month).setOnClickListener(this)
        view!!.findViewById<ConstraintLayout>(R.id.cl_vip_12month).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_minus).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_add).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_self_month).setOnClickListener(this)
        // Copies the layout's selected positions into mSet and passes the set to the adapter, so
        // the tag views and gotoOrderConfirm read the same selection.
        view!!.findViewById<TagFlowLayout>(R.id.tag_course)
            .setOnSelectListener(TagFlowLayout.OnSelectListener {
                mSet.clear()
                mSet.addAll(it)
                adapter?.setSelectedList(mSet)
            })
        // On a press, the custom box becomes the active choice; returning false leaves the touch
        // to the EditText, so it still takes focus and places the cursor.
        view!!.findViewById<EditText>(R.id.et_input).setOnTouchListener { view: View?, event: MotionEvent? ->
            if (event!!.action == MotionEvent.ACTION_DOWN) {
                LogUtil.writeDebug("触摸了输入框")
                updateSelectView(null)
            }
            false
        }
        view!!.findViewById<EditText>(R.id.et_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Any text change, including the setText calls from the plus and minus buttons,
            // switches to the custom choice and reprices it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSelectView(null)
                updateSelfPrice()
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_content_container -> { //点击空白区域
                KeyBoardUtil.hideKeyBoard(activity)
            }
            R.id.cl_vip_3month -> {
                updateSelectView(3)
            }
            R.id.cl_vip_6month -> {
                updateSelectView(6)
            }
            R.id.cl_vip_12month -> {
                updateSelectView(12)
            }
            R.id.ll_self_month -> {
                LogUtil.writeDebug("点击了外框")
                updateSelectView(null)
            }
            // Adds one up to a ceiling of 99 ("98" gives "99", "99" stays); an empty field becomes
            // "1"; text that does not parse as an Int throws, is caught, and is left unchanged.
            R.id.iv_add -> {
                val s = view!!.findViewById<EditText>(R.id.et_input).text.toString()
                if (s.isNotEmpty()) {
                    try {
                        val i = s.toInt()
                        if (i < 99) {
                            view!!.findViewById<EditText>(R.id.et_input).setText((i + 1).toString())
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    view!!.findViewById<EditText>(R.id.et_input).setText("1")
                }
            }
            // Subtracts one with a floor of 1 ("5" gives "4"; "1", "0" or "-3" give "1"); empty
            // becomes "1"; text that does not parse is left unchanged.
            R.id.iv_minus -> {
                val s = view!!.findViewById<EditText>(R.id.et_input).text.toString()
                if (s.isNotEmpty()) {
                    try {
                        val i = s.toInt()
                        if (i > 1) {
                            view!!.findViewById<EditText>(R.id.et_input).setText((i - 1).toString())
                        } else {
                            view!!.findViewById<EditText>(R.id.et_input).setText("1")
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    view!!.findViewById<EditText>(R.id.et_input).setText("1")
                }
            }
            R.id.tv_open_vip -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    gotoOrderConfirm()
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
            R.id.tv_area_change -> {
                startActivity(Intent(context, AreaSelectActivity::class.java))
            }
        }
    }

    /**
     * 去确认订单
     */
    private fun gotoOrderConfirm() {
        // Checks run in this order: a course is picked, the user is logged in, prices are loaded.
        // When prices are missing, only a new fetch starts, and the user must tap again.
        if (mSet.isEmpty()) {
            ToastUtil.showToastShort("请选择科目")
            return
        }
        if (!loginState) { // 没登录跳登录
            LoginActivity.start(activity)
            return
        }
        val coursePriceBean = NetDataManager.coursePriceBean
        if (coursePriceBean == null) {
            NetDataManager.getMemberPrice()
            return
        }
        val orderBean = OrderBean()
        orderBean.type = "normal"
        // Tier branch: pack holds the month count and money comes straight from the price map,
        // e.g. selectMonth 12 reads normal_price["12"].
        if (selectMonth != null) { //选择的档次
            orderBean.pack = selectMonth!!
            orderBean.money = coursePriceBean.price.normal_price[selectMonth.toString()]
        } else { //输入的月份
            // Custom branch: the month count comes from the trimmed input text.
            val s = view!!.findViewById<EditText>(R.id.et_input).text.toString().trim()
            if (s.isEmpty()) {
                ToastUtil.showToastShort("请选择月份")
                return
            }
            // Text that is no whole month count fails the check below, like 0.
            val month = s.toIntOrNull() ?: 0
            // Set before the range check; on failure the method returns and this OrderBean is
            // never used.
            orderBean.month = month

            if (month < 1) {
                ToastUtil.showToastShort("输入大于0的月份")
                return
            }
            // Money is the one-month price times the month count, e.g. a "1" price of 30 and input
            // 4 give 120, formatted by StringUtil.formatDot to 2 decimals.
            orderBean.money = StringUtil.formatDot(coursePriceBean.price.normal_price["1"]!!.toDouble() * month, 2)
        }
        // Same preference keys that updateView reads for the area label, so the order carries the
        // area shown on screen.
        orderBean.provinceName = SharePreferencesUtil.getString("location")
        orderBean.provinceID = SharePreferencesUtil.getString("location_id")
        orderBean.courses = ArrayList()
        // Each stored position indexes datas; this works because updateView clears mSet together
        // with datas.
        for (i in mSet) {
            orderBean.courses.add(datas[i])
        }
        OrderConfirmActivity.start(activity, orderBean)
    }

    /**
     * Returns early when the choice has not changed, so repeated touches on the input do not redo
     * the backgrounds and focus. A tier highlights its box, hides the keyboard and moves focus
     * from the input to the tag layout. null, or any other value, highlights the custom box and
     * focuses the input. selectMonth is written last.
     */
    private fun updateSelectView(month: Int?) {
        if (month == selectMonth) {
            return
        }
        when (month) {
            3 -> {
                view!!.findViewById<LinearLayout>(R.id.ll_vip_3month).setBackgroundResource(R.drawable.shape_vip_month_checked)
                view!!.findViewById<LinearLayout>(R.id.ll_vip_6month).setBackgroundResource(R.drawable.shape_vip_month_uncheck)
                view!!.findViewById<LinearLayout>(R.id.ll_vip_12month).setBackgroundResource(R.drawable.shape_vip_month_uncheck)
                view!!.findViewById<LinearLayout>(R.id.ll_self_month).setBackgroundResource(R.drawable.shape_vip_month_uncheck)
                KeyBoardUtil.hideKeyBoard(activity)
                view!!.findViewById<EditText>(R.id.et_input).clearFocus()
                view!!.findViewById<TagFlowLayout>(R.id.tag_course).requestFocus()
            }
            6 -> {
                view!!.findViewById<LinearLayout>(R.id.ll_vip_3month).setBackgroundResource(R.drawable.shape_vip_month_uncheck)
                view!!.findViewById<LinearLayout>(R.id.ll_vip_6month).setBackgroundResource(R.drawable.shape_vip_month_checked)
                view!!.findViewById<LinearLayout>(R.id.ll_vip_12month).setBackgroundResource(R.drawable.shape_vip_month_uncheck)
                view!!.findViewById<LinearLayout>(R.id.ll_self_month).setBackgroundResource(R.drawable.shape_vip_month_uncheck)
                KeyBoardUtil.hideKeyBoard(activity)
                view!!.findViewById<EditText>(R.id.et_input).clearFocus()
                view!!.findViewById<TagFlowLayout>(R.id.tag_course).requestFocus()
            }
            12 -> {
                view!!.findViewById<LinearLayout>(R.id.ll_vip_3month).setBackgroundResource(R.drawable.shape_vip_month_uncheck)
                view!!.findViewById<LinearLayout>(R.id.ll_vip_6month).setBackgroundResource(R.drawable.shape_vip_month_uncheck)
                view!!.findViewById<LinearLayout>(R.id.ll_vip_12month).setBackgroundResource(R.drawable.shape_vip_month_checked)
                view!!.findViewById<LinearLayout>(R.id.ll_self_month).setBackgroundResource(R.drawable.shape_vip_month_uncheck)
                KeyBoardUtil.hideKeyBoard(activity)
                view!!.findViewById<EditText>(R.id.et_input).clearFocus()
                view!!.findViewById<TagFlowLayout>(R.id.tag_course).requestFocus()
            }
            else -> {
                view!!.findViewById<LinearLayout>(R.id.ll_vip_3month).setBackgroundResource(R.drawable.shape_vip_month_uncheck)
                view!!.findViewById<LinearLayout>(R.id.ll_vip_6month).setBackgroundResource(R.drawable.shape_vip_month_uncheck)
                view!!.findViewById<LinearLayout>(R.id.ll_vip_12month).setBackgroundResource(R.drawable.shape_vip_month_uncheck)
                view!!.findViewById<LinearLayout>(R.id.ll_self_month).setBackgroundResource(R.drawable.shape_vip_month_checked)
                view!!.findViewById<TagFlowLayout>(R.id.tag_course).clearFocus()
                view!!.findViewById<EditText>(R.id.et_input).requestFocus()
            }
        }
        selectMonth = month
    }

    /**
     * 更新当前区域和课程列表
     */
    private fun updateView() {
        // This also runs from delayed posts, so it checks that the host activity still exists and
        // is not finishing, and that the fragment was not removed meanwhile (e.g. on rotation).
        if (activity == null || activity!!.isFinishing || !isAdded) {
            return
        }
        // Both are cleared together so old positions cannot point into a new course list; the
        // picked course is dropped on each reload.
        datas.clear()
        mSet.clear()
        val areaName = SharePreferencesUtil.getString("location")
        view!!.findViewById<TextView>(R.id.tv_area).text = "您当前定位区域: $areaName"
        val areaCourse = SharePreferencesUtil.getString("areaCourse")
        // The parsed list replaces the old contents of datas.
        val list = JsonParse.jsonString2List(areaCourse, DataBean::class.java)
        datas.addAll(list)
        // A fresh adapter is built on the shared datas and mSet, so every tag starts unselected.
        adapter = CourseAdapter(layoutInflater, datas, mSet)
        view!!.findViewById<TagFlowLayout>(R.id.tag_course).adapter = adapter
        // Limits the tag layout to one picked course at a time.
        view!!.findViewById<TagFlowLayout>(R.id.tag_course).setMaxSelectCount(1)
    }

    /**
     * 更新价格文字显示
     */
    private fun updatePriceView() {
        // Does nothing until the price bean is loaded; the "member_price" event calls this again
        // later.
        val coursePriceBean = NetDataManager.coursePriceBean
        if (coursePriceBean != null) {
            // Three pixel sizes passed to AppUtil.setPriceTextSize for each price label; the same
            // set is used in updateSelfPrice.
            val textSizeSmall = resources.getDimensionPixelSize(R.dimen.textsize_16)
            val textSizeMid = resources.getDimensionPixelSize(R.dimen.d_28dp)
            val textSizeLarge = resources.getDimensionPixelSize(R.dimen.textsize_18)
            AppUtil.setPriceTextSize(view!!.findViewById<TextView>(R.id.tv_money_3month),
                    coursePriceBean.price.normal_price["3"], textSizeSmall, textSizeMid, textSizeLarge, null)
            AppUtil.setPriceTextSize(view!!.findViewById<TextView>(R.id.tv_money_6month),
                    coursePriceBean.price.normal_price["6"], textSizeSmall, textSizeMid, textSizeLarge, null)
            AppUtil.setPriceTextSize(view!!.findViewById<TextView>(R.id.tv_money_12month),
                    coursePriceBean.price.normal_price["12"], textSizeSmall, textSizeMid, textSizeLarge, null)

            // A discount string is multiplied by 10 and shown with one decimal plus 折, e.g. "0.85"
            // becomes 8.5折; a missing map, key or empty string hides the label with INVISIBLE,
            // which keeps its space in the layout.
            val d3 = coursePriceBean.discount?.get("3")
            if (d3 != null && d3.isNotEmpty()) {
                view!!.findViewById<TextView>(R.id.tv_discount_3month).visibility = View.VISIBLE
                sb.setLength(0)
                sb.append(StringUtil.formatDot(d3.toDouble() * 10, 1)).append("折")
                view!!.findViewById<TextView>(R.id.tv_discount_3month).text = sb.toString()
            } else {
                view!!.findViewById<TextView>(R.id.tv_discount_3month).visibility = View.INVISIBLE
            }
            val d6 = coursePriceBean.discount?.get("6")
            if (d6 != null && d6.isNotEmpty()) {
                view!!.findViewById<TextView>(R.id.tv_discount_6month).visibility = View.VISIBLE
                sb.setLength(0)
                sb.append(StringUtil.formatDot(d6.toDouble() * 10, 1)).append("折")
                view!!.findViewById<TextView>(R.id.tv_discount_6month).text = sb.toString()
            } else {
                view!!.findViewById<TextView>(R.id.tv_discount_6month).visibility = View.INVISIBLE
            }
            val d12 = coursePriceBean.discount?.get("12")
            if (d12 != null && d12.isNotEmpty()) {
                view!!.findViewById<TextView>(R.id.tv_discount_12month).visibility = View.VISIBLE
                sb.setLength(0)
                sb.append(StringUtil.formatDot(d12.toDouble() * 10, 1)).append("折")
                view!!.findViewById<TextView>(R.id.tv_discount_12month).text = sb.toString()
            } else {
                view!!.findViewById<TextView>(R.id.tv_discount_12month).visibility = View.INVISIBLE
            }
            // The custom price depends on the same bean, so it is redrawn here too.
            updateSelfPrice()
        }
    }


    /**
     * 更新自定义月份的价格
     */
    private fun updateSelfPrice() {
        val coursePriceBean = NetDataManager.coursePriceBean
        if (coursePriceBean != null) {
            // Empty or non-numeric input leaves month at 1, so an empty field shows the one-month
            // price; "3" shows three times that price.
            var month = 1
            try {
                month = view!!.findViewById<EditText>(R.id.et_input).text.toString().toInt()
            } catch (e: Exception) {
            }
            // Price formula matches the custom branch of gotoOrderConfirm, so the figure shown is
            // the amount that goes into the order.
            val s = StringUtil.formatDot(coursePriceBean.price.normal_price["1"]!!.toDouble() * month, 2)
            val textSizeSmall = resources.getDimensionPixelSize(R.dimen.textsize_16)
            val textSizeMid = resources.getDimensionPixelSize(R.dimen.d_28dp)
            val textSizeLarge = resources.getDimensionPixelSize(R.dimen.textsize_18)
            AppUtil.setPriceTextSize(view!!.findViewById<TextView>(R.id.tv_self_money),
                    s, textSizeSmall, textSizeMid, textSizeLarge, null)
        }
    }

    /**
     * Runs on the main thread, so the handlers below may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventEntity: EventEntity) {
        when (eventEntity.key) {
            "login_success", "course_change" -> {
                // Login or course changes reload the area and course list after 100 ms through the
                // app-wide handler; if that handler is null, no reload happens, and updateView
                // itself returns when the fragment is no longer attached.
                val mHandler = HlsApp.instance.mHandler
                mHandler?.postDelayed(Runnable {
                    updateView()
                }, 100)
            }
            "member_price" -> {
                // New price data has been loaded; redraws the tier, discount and custom prices.
                updatePriceView()
            }
            "order_pay_success" -> {
                // After a paid order, the list reload waits 2000 ms instead of 100.
                val mHandler = HlsApp.instance.mHandler
                mHandler?.postDelayed(Runnable {
                    updateView()
                }, 2000)
            }
        }
    }

    /**
     * Builds one tag view per course; select is the fragment's mSet, so a position in it shows as
     * selected.
     */
    class CourseAdapter(var inflater: LayoutInflater, datas: List<DataBean>, val select: HashSet<Int>?) : TagAdapter<DataBean>(datas) {

        override fun getView(parent: FlowLayout?, position: Int, item: DataBean): View {
            val tagView = inflater.inflate(R.layout.adapter_common_tag, parent, false)
            val tv = tagView.findViewById<TextView>(R.id.tv_tag)
            tv.text = item.name
            // Comparing with true makes a null set count as nothing selected.
            tv.isSelected = select?.contains(position) == true
            return tagView
        }
    }
}

/*
 * Shows the courses of the stored area as selectable tags, sells a normal or super membership for
 * the chosen ones, and lists the memberships already held with upgrade actions. updateView
 * rebuilds the screen from SharePreferencesUtil values and NetDataManager member data. It runs
 * from initData, and again through delayed posts after login, course-change and payment events.
 * Tag selection fills mSet with positions into datas and asks OrderViewModel for a price. The buy
 * buttons then either open OrderConfirmActivity directly or go through payMembers, which requests
 * pay info and fills orderBean so the coursePayInfoLiveData observer can set the price and open
 * the confirmation screen.
 */
package com.dallalor.zenratia.ui.vip

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.core.view.flowlayout.FlowLayout
import com.dallalor.core.view.flowlayout.TagAdapter
import com.dallalor.core.view.flowlayout.TagFlowLayout
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CoursePriceBean
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.MemberBean
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.bean.ReqCoursePayBean
import com.dallalor.zenratia.bean.ReqCoursePriceBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.launch.AreaSelectActivity
import com.dallalor.zenratia.ui.login.LoginActivity
import com.dallalor.zenratia.ui.order.OrderConfirmActivity
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.OrderViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VipFragment : BaseFragment(), View.OnClickListener {

    private val orderViewModel by lazy {
        ViewModelProvider(this)[OrderViewModel::class.java]
    }
    /**
     * Holds tag positions, which are indices into datas, not course ids; CourseAdapter receives
     * this same instance and reads the selected state from it.
     */
    val mSet: HashSet<Int> = HashSet()
    /**
     * The courses that can still be bought; updateView clears and refills it in place, so
     * positions in mSet are only meaningful against the latest fill.
     */
    val datas: ArrayList<DataBean> = ArrayList()
    var adapter: CourseAdapter? = null

    override fun initData() {
        super.initData()
        updateView()
    }

    override fun bindEvent() {
        super.bindEvent()
        requireView().findViewById<TextView>(R.id.tv_open_vip).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_open_super_vip).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_area_change).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_vip_card).setOnClickListener(this)
        // The listener replaces mSet with the positions it reports; when nothing is left selected,
        // no price request is sent and both buttons get their default labels back.
        requireView().findViewById<TagFlowLayout>(R.id.tag_course).setOnSelectListener{ selectPosSet ->
            mSet.clear()
            mSet.addAll(selectPosSet)
            adapter?.setSelectedList(mSet)
            if (mSet.size > 0) {
                getCoursePrice()
            } else {
                requireView().findViewById<TextView>(R.id.tv_open_vip).text = "开通会员"
                requireView().findViewById<TextView>(R.id.tv_open_super_vip).text =
                    "开通超级会员"
            }
        }

        // Only the "getCoursePayInfo" error key closes the progress dialog opened in payMembers;
        // other keys are ignored here.
        orderViewModel.errorLiveData.observe(this) {
            if (it == "getCoursePayInfo") {
                dismissProgressDialog()
            }
        }
        // This depends on payMembers having set orderBean before the pay info arrives; the
        // response's realPrice becomes the order's money.
        orderViewModel.coursePayInfoLiveData.observe(this) { coursePayBean ->
            orderBean!!.money = coursePayBean.realPrice
            OrderConfirmActivity.start(activity, orderBean!!)
            dismissProgressDialog()
        }
        // Stores the latest price so the next buy click takes the direct OrderConfirmActivity
        // path; both button labels are set back to their fixed texts.
        orderViewModel.coursePriceLiveData.observe(this) {
            coursePriceBean = it

            sb.setLength(0)
            sb.append("开通会员")
            requireView().findViewById<TextView>(R.id.tv_open_vip).text = sb.toString()
            sb.setLength(0)
            sb.append("开通超级会员")
            requireView().findViewById<TextView>(R.id.tv_open_super_vip).text = sb.toString()
        }
    }

    var vipAdapter: CourseVipAdapter? = null
    var coursePriceBean: CoursePriceBean? = null
    var orderBean: OrderBean? = null
    /**
     * A shared scratch buffer; every user resets it with setLength(0) before appending.
     */
    val sb = StringBuilder()

    override fun onClick(v: View) {
        when (v.id) {
            // Order of checks: an empty selection shows a toast, and a logged-out user goes to
            // login. If no price has arrived since the last getCoursePrice (which clears it), the
            // click goes through payMembers. Otherwise an OrderBean with the selected courses is
            // built and opened with no money set here.
            R.id.tv_open_vip, R.id.tv_open_super_vip -> {
                if (mSet.isEmpty()) {
                    ToastUtil.showToastShort("请选择科目")
                    return
                }
                if (!loginState) {
                    LoginActivity.start(activity)
                } else {
                    val locationID = SharePreferencesUtil.getString("location_id")
                    if (coursePriceBean == null) {
                        val memberList = ArrayList<MemberBean>()
                        for (i in mSet) {
                            val dataBean = datas[i]
                            val memberBean = MemberBean()
                            // A new MemberBean holding just this course and province.
                            memberBean.course = arrayListOf(dataBean)
                            memberBean.province = arrayListOf(DataBean().apply { id = locationID })
                            memberList.add(memberBean)
                        }
                        // Example: the super button with positions {0, 2} sends two MemberBeans,
                        // one for datas[0] and one for datas[2], each with the stored location id,
                        // under type "super".
                        payMembers(memberList, if (R.id.tv_open_super_vip == v.id) "super" else "normal")
                    } else {
                        val orderBean = OrderBean()
                        orderBean.type =
                            if (R.id.tv_open_super_vip == v.id) "super" else "normal"
                        orderBean.provinceName = SharePreferencesUtil.getString("location")
                        orderBean.provinceID = locationID
                        orderBean.courses = ArrayList()
                        for (i in mSet) {
                            orderBean.courses.add(datas[i])
                        }
                        OrderConfirmActivity.start(activity, orderBean)
                    }
                }
            }
            R.id.tv_area_change -> {
                startActivity(Intent(context, AreaSelectActivity::class.java))
            }
            // Tapping the card asks for an upgrade of only the normal-grade memberships of the
            // current location; with none, the tap does nothing.
            R.id.iv_vip_card -> {
                val locationID = SharePreferencesUtil.getString("location_id")
                val memberList = NetDataManager.getMemberList(locationID)
                if (memberList != null && memberList.isNotEmpty()) {
                    val normalList = ArrayList<MemberBean>()
                    for (i in memberList) {
                        if (i.grade == "normal") {
                            normalList.add(i)
                        }
                    }
                    if (normalList.isNotEmpty()) {
                        payMembers(normalList, "upgrade")
                    }
                }
            }
        }
    }

    /**
     * Each selected course id is converted with toInt, which throws NumberFormatException for a
     * non-numeric id. Clearing coursePriceBean sends buy clicks through payMembers until the new
     * price arrives.
     */
    private fun getCoursePrice() {
        val reqCoursePriceBean = ReqCoursePriceBean()
        reqCoursePriceBean.course = ArrayList()
        for (i in mSet) {
            reqCoursePriceBean.course.add(datas[i].id.toInt())
        }
        coursePriceBean = null
        orderViewModel.getCoursePrice(reqCoursePriceBean)
    }

    override fun onResume() {
        super.onResume()
    }

    private fun updateView() {
        // This also runs from delayed posts, after which the fragment may be gone (e.g. on rotation).
        if (!isAdded) return
        val location = SharePreferencesUtil.getString("location")
        requireView().findViewById<TextView>(R.id.tv_area).text = "您当前定位区域: $location"
        // The selection is cleared before reloading so old positions don't point into the new
        // list.
        mSet.clear()
        datas.clear()
        requireView().findViewById<TextView>(R.id.tv_open_vip).text = "开通会员"
        requireView().findViewById<TextView>(R.id.tv_open_super_vip).text =
            "开通超级会员"
        val areaInfo = SharePreferencesUtil.getString("areaCourse")
        val dataList = JsonParse.jsonString2List(areaInfo, DataBean::class.java)
        datas.addAll(dataList)
        val locationID = SharePreferencesUtil.getString("location_id")
        if (loginState) {
            // Drop the courses the user already has a membership for
            var i = datas.size - 1
            while (i >= 0) {
                val courseType = NetDataManager.getMemberType(locationID, datas[i].id)
                if (!(courseType == null || courseType.isEmpty())) {
                    datas.removeAt(i)
                }
                i--
            }
        }
        // With no course left, the description and both buttons are hidden, while the tag layout
        // keeps whatever adapter it had.
        if (datas.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_tag_course_desc).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_open_vip).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_open_super_vip).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_tag_course_desc).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_open_vip).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_open_super_vip).visibility = View.VISIBLE

            adapter = CourseAdapter(layoutInflater, datas, mSet)
            requireView().findViewById<TagFlowLayout>(R.id.tag_course)
                .adapter = adapter
        }
        val memberList = NetDataManager.getMemberList(locationID)
        // The card text joins each membership's first course name followed by a full-width comma,
        // then deleteCharAt drops the last comma. Example: A and B become "已开通: A，B，" and then
        // "已开通: A，B". The non-empty check guarantees at least one comma to delete.
        if (loginState && memberList != null && memberList.isNotEmpty()) {
            requireView().findViewById<ImageView>(R.id.iv_vip_card)
                .setImageResource(R.drawable.vip_card_blue)

            sb.setLength(0)
            sb.append("已开通: ")
            for (i in memberList) {
                sb.append(i.course[0].name).append("，")
            }
            sb.deleteCharAt(sb.length - 1)
            requireView().findViewById<TextView>(R.id.tv_card_desc).text = sb
            // The RecyclerView is set up only once per fragment instance: adapter, divider
            // decoration, and child clicks on tv_upgrade routed to clickChild. Later runs only
            // swap in the new data.
            if (vipAdapter == null) {
                vipAdapter = CourseVipAdapter()
                requireView().findViewById<RecyclerView>(R.id.rv_member).adapter = vipAdapter
                requireView().findViewById<RecyclerView>(R.id.rv_member).visibility = View.VISIBLE
                val decoration: RecyclerViewItemDecoration =
                    RecyclerViewItemDecoration.Builder(activity)
                        .color(resources.getColor(R.color.divider))
                        .thickness(resources.getDimensionPixelSize(R.dimen.divider))
                        .create()
                requireView().findViewById<RecyclerView>(R.id.rv_member)
                    .addItemDecoration(decoration)
                vipAdapter!!.setOnItemChildClickListener { adapter, view, position ->
                    clickChild(vipAdapter!!.getItem(position))
                }
                vipAdapter!!.addChildClickViewIds(R.id.tv_upgrade)
            }

            requireView().findViewById<RecyclerView>(R.id.rv_member).visibility = View.VISIBLE
            vipAdapter!!.data = memberList
            vipAdapter!!.notifyDataSetChanged()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_member).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_card_desc).text = "会员开通后，开放下单所选地区科目所有试题/试卷。打包享优惠：两科9折，三科8折"
            requireView().findViewById<ImageView>(R.id.iv_vip_card)
                .setImageResource(R.drawable.vip_card_grey)
        }
    }

    /**
     * Upgrades a single membership row by wrapping it in a one-item list for payMembers.
     */
    fun clickChild(memberBean: MemberBean) {
        val memberList = ArrayList<MemberBean>()
        memberList.add(memberBean)
        payMembers(memberList, "upgrade")
    }
    /**
     * Does anything only while the network is available. The request is sent before orderBean is
     * filled, and the observer reads orderBean only when the response comes back. orderBean is
     * reused across calls with its courses replaced, and each membership contributes only its
     * first course.
     */
    private fun payMembers(memberList: List<MemberBean>, type: String) {
        if (NetworkUtil.isNetworkAvailable()) {
            val reqCoursePayBean = ReqCoursePayBean()
            reqCoursePayBean.type = type
            val locationID = SharePreferencesUtil.getString("location_id")
            reqCoursePayBean.province = locationID
            reqCoursePayBean.course = ArrayList()
            for (i in memberList) {
                reqCoursePayBean.course.add(i.course[0].id)
            }
            orderViewModel.getCoursePayInfo(reqCoursePayBean)
            if (orderBean == null) {
                orderBean = OrderBean()
            }
            orderBean!!.type = reqCoursePayBean.type
            orderBean!!.provinceID = locationID
            orderBean!!.provinceName = SharePreferencesUtil.getString("location")
            orderBean!!.courses = ArrayList()
            for (i in memberList){
                val dataBean = DataBean()
                dataBean.id = i.course[0].id
                dataBean.name = i.course[0].name
                orderBean!!.courses.add(dataBean)
            }
            showProgressDialog()
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    /**
     * Refreshes are delayed: 100 ms after login or a course change, and 2000 ms after a payment.
     * If the app handler is null, no refresh is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "login_success", "course_change" -> {
                HlsApp.instance.mHandler?.postDelayed({
                    updateView()
                }, 100)
            }
            "order_pay_success" -> {
                HlsApp.instance.mHandler?.postDelayed({
                    updateView()
                }, 2000)
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_vip
    }

    /**
     * Tag adapter that draws each course name and marks it selected from the shared position set.
     */
    class CourseAdapter constructor(
        var inflater: LayoutInflater,
        datas: List<DataBean>,
        val select: HashSet<Int>?
    ) :
        TagAdapter<DataBean>(datas) {

        /**
         * A tag is selected when its position is in select; a null set leaves every tag
         * unselected.
         */
        override fun getView(parent: FlowLayout?, position: Int, item: DataBean): View {
            val view = inflater.inflate(R.layout.adapter_common_tag, parent, false)
            val tvTag = view.findViewById<TextView>(R.id.tv_tag)
            tvTag.text = item.name
            tvTag.isSelected = this.select?.contains(position) == true
            return view
        }
    }
}

/*
 * Builds the home screen: a banner carousel, an eight-entry navigation grid and the user's study
 * records grouped by day. On setup, banner JSON cached for the current area is shown after a short
 * delay, and refreshData then asks for fresh banners. A banner result, or a banner error tagged
 * "getBanners", calls getStudyRecord, so records always load after banners. Records are grouped
 * into datas by processData, and that list is shared with the StudyFlowGroupAdapter. EventBus
 * events about exercises, course changes and login re-fetch the records, or everything if the area
 * no longer matches the cached one.
 */
package com.dallalor.zenratia.ui.home

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import cn.bingoogolapple.bgabanner.transformer.TransitionEffect
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.BannerBean
import com.dallalor.zenratia.bean.StatisticsFlowGroupBean
import com.dallalor.zenratia.bean.StudyRecordFlowBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.net.RetrofitManager
import com.dallalor.zenratia.ui.catalog.MockListActivity
import com.dallalor.zenratia.ui.collect.CollectGroupActivity
import com.dallalor.zenratia.ui.entrance.PaperTypeEntranceActivity
import com.dallalor.zenratia.ui.knowledge.KnowledgeListActivity
import com.dallalor.zenratia.ui.login.LoginActivity
import com.dallalor.zenratia.ui.note.NoteGroupActivity
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.papergroup.PaperGroupActivity
import com.dallalor.zenratia.ui.statistics.DailyStatisticsActivity
import com.dallalor.zenratia.ui.statistics.StudyFlowActivity
import com.dallalor.zenratia.ui.statistics.StudyFlowGroupAdapter
import com.dallalor.zenratia.ui.wrongex.WrongExGroupActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.SPNetDataUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.PaperExViewModel
import com.dallalor.zenratia.viewmodel.PublicViewModel
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment(), View.OnClickListener {


    /**
     * Created lazily on first access and scoped to this fragment, so both observers and requests
     * use the same instance.
     */
    private val paperExViewModel: PaperExViewModel by lazy {
        ViewModelProvider(this).get(PaperExViewModel::class.java)
    }

    private val publicViewModel: PublicViewModel by lazy {
        ViewModelProvider(this).get(PublicViewModel::class.java)
    }

    /**
     * Last banner list shown; initBanner builds images from it and the click delegate indexes it
     * by page position.
     */
    var banners: ArrayList<BannerBean>? = null
    /**
     * Serialized form of the shown banners, compared against each fresh response to skip
     * rebuilding an unchanged carousel.
     */
    var bannerJson: String? = null
    override fun getLayoutResId(): Int {
        return R.layout.fragment_home
    }

    override fun initData() {
        super.initData()

        initNav()

        // processData dereferences this field with !!, so record results must not arrive before it
        // is assigned.
        adapter = StudyFlowGroupAdapter()
        recycler_view.adapter = adapter
        val dim = resources.getDimensionPixelSize(R.dimen.vertical_margin)
        // A transparent divider of vertical_margin thickness acts as spacing, also before the
        // first and after the last group.
        val mDefaultDecoration = RecyclerViewItemDecoration.Builder(activity)
            .color(Color.TRANSPARENT).thickness(dim)
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        recycler_view.addItemDecoration(mDefaultDecoration)

        //缓存数据的地区和当前地区一样时才从本地取出缓存数据
        val curArea = SharePreferencesUtil.getString("location_id")
        val cacheArea = SPNetDataUtil.getString("home_cache_area")
        // Cache is reused only when the stored area matches; a null or empty stored area counts as
        // a mismatch, leaving bannerJson null so no cached banner is shown.
        if(cacheArea!=null&&cacheArea.isNotEmpty()&&curArea==cacheArea){
            LogUtil.writeDebug("地区相同才取缓存")
            bannerJson = SPNetDataUtil.getString("banner_data")
        }else{
            LogUtil.writeDebug("缓存地区不同")
        }

        LogUtil.writeDebug("首页本地数据:$bannerJson")
        if(!StringUtil.isEmpty(bannerJson)) {
            try {
                banners = JsonParse.jsonString2List(bannerJson,BannerBean::class.java)
                // Parsed banners are shown 50 ms later through the app handler; if parsing throws,
                // the exception is swallowed and banners keeps its previous value.
                HlsApp.instance.mHandler?.postDelayed({

                    initBanner()

                },50)
            }catch (ignored:Exception){
            }
        }

        // The network fetch runs even when cached banners were shown.
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()

        tv_show_all.setOnClickListener(this)
        // Only clicks on tv_show_report (registered on the next line) reach clickItemChild.
        adapter?.setOnItemChildClickListener { adapter, view, position -> clickItemChild(position) }
        adapter?.addChildClickViewIds(R.id.tv_show_report)

        // A banner failure still moves on to the records request, which is what eventually
        // finishes the refresh indicator.
        publicViewModel.errorLiveData.observe(this, Observer {
            if("getBanners" == it){
                getStudyRecord()
            }
        })

        // With no cache bannerJson is null, so any response differs and is saved; an identical
        // JSON string skips the save and the rebuild.
        publicViewModel.bannersLiveData.observe(this, Observer { data ->
            val curJson = RetrofitManager.gson.toJson(data)
            if (bannerJson == curJson){
                LogUtil.writeDebug("Banner数据相同，不用刷新")
            }else{
                banners = data
                LogUtil.writeDebug("存入首页缓存")
                bannerJson = curJson
                SPNetDataUtil.saveString("banner_data",curJson)
                val curArea = SharePreferencesUtil.getString("location_id")
                // The area is stored next to the banner data so later launches and course changes
                // can tell whether the cache still applies.
                SPNetDataUtil.saveString("home_cache_area",curArea)
                initBanner()
            }
            getStudyRecord()
        })
        // On a record failure, existing groups stay in place; only the spinner stops and the empty
        // hint follows the current list.
        paperExViewModel.errorLiveData.observe(this, Observer {
            if("getDoPaperRecord" == it){

                refresh_layout.finishRefresh()
                if (datas.isEmpty()) {
                    tv_empty_study.visibility = View.VISIBLE
                } else {
                    tv_empty_study.visibility = View.GONE
                }
            }
        })
        paperExViewModel.studyRecordFlowLiveData.observe(this, Observer {
            refresh_layout.finishRefresh()
            // Clearing first makes a refresh replace the list; otherwise processData would
            // continue the last old group.
            if (datas.isNotEmpty())
                datas.clear()
            processData(it.data)

            if (datas.isEmpty()) {
                tv_empty_study.visibility = View.VISIBLE
            } else {
                tv_empty_study.visibility = View.GONE
            }
        })

        refresh_layout.setEnableLoadMore(false)
        // Pull-to-refresh restarts the whole chain from banners.
        refresh_layout.setOnRefreshListener {
            refreshData()
        }
    }

    override fun refreshData() {
        super.refreshData()
        val locationId = SharePreferencesUtil.getString("location_id")
        val courseId = SharePreferencesUtil.getString("course_id")

        publicViewModel.getBanners(locationId)
    }

    private fun getStudyRecord() {
        // Logged-out users get no record request, so the refresh is finished here because no
        // record callback will do it.
        if (loginState) {
            val locationId = SharePreferencesUtil.getString("location_id")
            val courseId = SharePreferencesUtil.getString("course_id")
            paperExViewModel.getDoPaperRecord(locationId, courseId, null,1, 1)
        }else{
            refresh_layout.finishRefresh()
        }
    }

    /**
     * Entries are appended on each initNav call; their order is the position that clickNav
     * switches on.
     */
    val navList = ArrayList<HomeNavBean>()
    fun initNav() {
        navList.add(HomeNavBean(R.drawable.home_icon1, "随机刷题"))
        navList.add(HomeNavBean(R.drawable.home_icon2, "章节训练"))
        navList.add(HomeNavBean(R.drawable.home_icon3, "模拟测验"))
        navList.add(HomeNavBean(R.drawable.home_icon4, "真题训练"))
        navList.add(HomeNavBean(R.drawable.home_icon5, "题型训练"))
        navList.add(HomeNavBean(R.drawable.home_icon6, "我的笔记"))
        navList.add(HomeNavBean(R.drawable.home_icon7, "错题集"))
        navList.add(HomeNavBean(R.drawable.home_icon8, "我的收藏"))
        // Four columns lay the eight entries out in two rows.
        rv_home_nav.layoutManager = GridLayoutManager(activity, 4)
        val adapter = HomeNavAdapter()
        adapter.setNewInstance(navList)
        rv_home_nav.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position -> clickNav(position) }
    }

    var adapter: StudyFlowGroupAdapter? = null

    var datas: ArrayList<StatisticsFlowGroupBean> = ArrayList()

    /**
     * Takes the first flow of the tapped group, converts its create_time from seconds to
     * milliseconds and passes that date with the course. Each group processData creates holds at
     * least one flow.
     */
    fun clickItemChild(position: Int) {
        val course = SharePreferencesUtil.getString("course_id")
        val day = TimeUtil.getyMdForamtStr(datas[position].flows[0].create_time * 1000)
        val intent = Intent(context, DailyStatisticsActivity::class.java)
        intent.putExtra("arg", course)
        intent.putExtra("arg1", day)
        startActivity(intent)
    }

    /**
     * 处理学习记录数据
     */
    private fun processData( results: ArrayList<StudyRecordFlowBean>?) {

        // Consecutive records with the same month-day string share a group, starting from the last
        // existing group. Records dated "05-01", "05-01", "04-30" give two groups of two and one;
        // the same day appearing again after another day starts a new group.
        var lastGroup: StatisticsFlowGroupBean? = null
        if(!datas.isEmpty())
            lastGroup = datas[datas.size-1]
        results?.let{

            for(result in it){
                val day = TimeUtil.getMdFormatStr(result.create_time * 1000)
                if (lastGroup?.day != day) {
                    lastGroup = StatisticsFlowGroupBean()
                    lastGroup!!.flows = ArrayList()
                    lastGroup!!.day = day
                    datas.add(lastGroup!!)
                }
                lastGroup!!.flows.add(result)
            }

        }
        // The adapter is given the same list object, then fully redrawn.
        adapter!!.data = datas
        adapter?.notifyDataSetChanged()
    }

    fun initBanner() {
        // With no banners the view is hidden but still configured with an empty image list.
        if (banners.isNullOrEmpty()) {
            banner.visibility = View.GONE
        } else {
            banner.visibility = View.VISIBLE
        }
        banner.clipChildren = false
        val images = ArrayList<String>()
        if(banners!=null)
            for (banner in banners!!) {
                images.add(banner.img)
            }
        // Auto-play is enabled only when there is more than one image.
        banner.setAutoPlayAble(images.size > 1)
        banner.setTransitionEffect(TransitionEffect.Default)
        banner.setData(R.layout.adapter_home_banner, images, null)
        banner.setAdapter(HomeBannerAdapter(getActivity()))
        val vp = banner.viewPager
        vp.clipChildren = false
        val params = vp.layoutParams as ViewGroup.MarginLayoutParams
        val margin = activity.resources
            .getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        // Page width is the screen width minus both margins, and height keeps a 900:382 ratio:
        // with a 1080 px screen and 32 px margin, width is 1016 and height 1016*382/900 = 431.
        params.width = UIUtil.getDefaultDisplayMetrics(activity).widthPixels - margin * 2
        params.height = params.width * 382 / 900
        params.leftMargin = margin
        params.rightMargin = margin
        // The gap between pages is a fifth of the margin; with clipping off on both banner and
        // pager, neighbouring pages can show at the edges.
        vp.pageMargin = margin / 5
        vp.setPageTransformer(true, BannerViewPagerTransformer())

        // Image order matches banners order, so the page position indexes the bean directly.
        banner.setDelegate { banner, itemView, model, position ->
            clickBanner(banners!![position])
        }
    }

    fun clickBanner(bean: BannerBean) {
        AppUtil.gotoAdvert(activity, bean)
    }

    fun clickNav(postion: Int) {
        // Logged out, position 0 and positions 4 to 7 go to login; positions 1 to 3 open without
        // an account.
        if (!loginState && (postion == 0 || postion > 3)) {
            LoginActivity.start(activity)
            return
        }
        // Every entry needs the network; offline, only a toast is shown.
        if (NetworkUtil.isNetworkAvailable()) {
            when (postion) {
                0 ->{

                    val paper = PaperMainBean()
                    paper.paperType = "random"
                    paper.course = SharePreferencesUtil.getString("course_id")
                    paper.province = SharePreferencesUtil.getString("location_id")
                    PaperGroupActivity.start(activity,paper)
                }
                1 -> startActivity(Intent(context, KnowledgeListActivity::class.java))
                2 -> {
                    val intent = Intent(context, MockListActivity::class.java)
                    // Positions 2 and 3 open the same list screen, differing only in the "arg"
                    // value.
                    intent.putExtra("arg", "test")
                    startActivity(intent)
                }
                3 -> {
                    val intent1 = Intent(context, MockListActivity::class.java)
                    intent1.putExtra("arg", "past")
                    startActivity(intent1)
                }
                4 -> startActivity(Intent(context, PaperTypeEntranceActivity::class.java))
                5 -> {

                    val intent = Intent(context, NoteGroupActivity::class.java)
                    intent.putExtra("arg", SharePreferencesUtil.getString("course_id"))
                    startActivity(intent)
                }
                6 ->{

                    val intent = Intent(context, WrongExGroupActivity::class.java)
                    intent.putExtra("arg", SharePreferencesUtil.getString("course_id"))
                    startActivity(intent)
                }
                7 ->{

                    val intent = Intent(context, CollectGroupActivity::class.java)
                    intent.putExtra("arg", SharePreferencesUtil.getString("course_id"))
                    startActivity(intent)
                }
            }
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.tv_show_all -> {
                if (loginState) {
                    StudyFlowActivity.start(activity, SharePreferencesUtil.getString("course_id"))
                } else {
                    LoginActivity.start(activity)
                }
            }
        }
    }

    /**
     * Delivered on the main thread because the handlers update views and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {

        when(event.key){
            "exercise_record"->{
                //刷新学习记录数据
                getStudyRecord()
            }
            "course_change"->{
                LogUtil.writeDebug("课程更改了，要重新获取数据了")
                // Old-course groups are cleared right away so they are neither shown nor merged
                // into the new records.
                datas.clear()
                adapter?.notifyDataSetChanged()
                //是否更改了地区
                val curArea = SharePreferencesUtil.getString("location_id")
                val cacheArea = SPNetDataUtil.getString("home_cache_area")
                // A changed or missing cached area triggers the full banner-then-records refresh;
                // otherwise only records are reloaded.
                if(cacheArea==null||cacheArea.isEmpty()||curArea!=cacheArea){
                    LogUtil.writeDebug("刷新整个界面数据")
                    refreshData()
                }else{
                    LogUtil.writeDebug("刷新学习记录数据")
                    getStudyRecord()
                }
            }
            "login_success"->{
                //点击登录后，重新获取刷新数据
                getStudyRecord()
            }
        }
    }

}

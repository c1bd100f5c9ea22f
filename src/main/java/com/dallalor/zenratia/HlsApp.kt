/*
 * Sets up the app at start: core config in every process, then preferences, theme, the event bus,
 * refresh-list defaults, a connectivity receiver, the video player client and crash reporting in
 * the main process only. It also runs the login lifecycle. loginState comes from the stored token
 * at start, loginSuccess sets it and saves the token, and logout clears it and restarts the UI.
 * Both post EventEntity keys on the bus, and this class listens on that bus for network and
 * foreground events.
 */
package com.dallalor.zenratia

import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import androidx.multidex.MultiDexApplication
import com.easefun.polyvsdk.PolyvSDKClient
import com.dallalor.core.CoreConfig
import com.dallalor.core.CoreEventBusIndex
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.data.CoreSPEngine
import com.dallalor.core.data.EventEntity
import com.dallalor.core.receiver.NetworkChangeReceiver
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.EventBusManager
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ThemeHelper
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.service.CoreService
import com.dallalor.zenratia.ui.AppLauncherActivity
import com.dallalor.zenratia.ui.login.LoginActivity
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.util.SPNetDataUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.scwang.smartrefresh.header.BezierCircleHeader
import com.scwang.smartrefresh.header.WaterDropHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.tencent.bugly.crashreport.CrashReport
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.meta.SubscriberInfoIndex

class HlsApp: MultiDexApplication() {

    /**
     * instance and appContext are lateinit and set first thing in onCreate, so reading them
     * earlier throws; the two colours stay 0 outside the main process.
     */
    companion object{
        lateinit var instance: HlsApp
        lateinit var appContext: HlsApp
        var mainColor = 0
        var orangeColor = 0
    }
    var mHandler: Handler? = null
    var randomHeader = 0
    var screenWidth = 0
    var screenHeight = 0
    var appChannel = "zenratia"

    override fun onCreate() {
        super.onCreate()
        appContext = this
        instance = this
        CoreConfig.getInstance().init(appContext)
        LogUtil.allowD = false
        // The block runs only when the current process name equals the package name, the main
        // process.
        if (packageName == ApplicationUtil.getCurProcessName(appContext)) {
            initApp()
            initPolyvCilent()
            //初始化bugly
            CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)

            // initApp must run first because it sets loginState, which logout checks. When the
            // stored ENV_TYPE is anything but 2, the user is logged out and 2 is stored, so this
            // happens once and later starts skip it.
            if(CoreSPEngine.getInstance().getInt("ENV_TYPE") != 2){
                logout()
                CoreSPEngine.getInstance().putInt("ENV_TYPE", 2)
            }

            mainColor = appContext.resources.getColor(R.color.main_color)
            orangeColor = appContext.resources.getColor(R.color.orange_1)
        }

    }

    private fun initApp() {
        // Handler() binds to the calling thread's looper, here the main thread running onCreate.
        // Below, loginState becomes true exactly when the stored token is non-empty.
        mHandler = Handler()
        screenWidth = applicationContext.resources.displayMetrics.widthPixels
        screenHeight = applicationContext.resources.displayMetrics.heightPixels
        //初使化sp
        SharePreferencesUtil.init(appContext)
        //缓存网络数据sp
        SPNetDataUtil.init(appContext)
        //设置app主题
        ThemeHelper.setTheme()
        //更新loginState
        loginState = !StringUtil.isEmpty(SharePreferencesUtil.getString("token", ""))
        //初始化EventBus
        val eventBusIndexList = ArrayList<SubscriberInfoIndex>()
        // Both subscriber indexes go to EventBusManager before register(this) hooks
        // onAppGlobeEvent to the bus.
        eventBusIndexList.add(com.dallalor.zenratia.AppEventBusIndex())
        eventBusIndexList.add(CoreEventBusIndex())
        EventBusManager.init(eventBusIndexList)
        EventBusManager.register(this)
        // (0..1).random() yields 0 or 1, picked once per launch: 0 gives every refresh header a
        // BezierCircleHeader, 1 a WaterDropHeader.
        randomHeader = (0..1).random()
        //设置SmartRefreshLayout
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            if (randomHeader % 2 == 0) {
                return@setDefaultRefreshHeaderCreator BezierCircleHeader(context)
            } else {
                return@setDefaultRefreshHeaderCreator WaterDropHeader(context)
            }
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            ClassicsFooter(context).setDrawableSize(20f)
        }
        //网络变化监听
        val receiver = NetworkChangeReceiver()
        val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(receiver, intentFilter)
    }

    /**
     * 初始化保利威视频播放器
     */
    private fun initPolyvCilent() {
        val client = PolyvSDKClient.getInstance()
        // The config string and key pair must be set before initSetting starts the client with
        // them.
        client.settingsWithConfigString("YOUR_POLYV_CONFIG_STRING", "YOUR_POLYV_AES_KEY", "YOUR_POLYV_AES_IV")
        client.initSetting(applicationContext);
    }

    /**
     * Acts only while logged in, so repeated calls do nothing. State is cleared and userID and
     * token removed before the logout event is posted, so listeners already see the logged-out
     * state; then all activities finish and a fresh screen opens.
     */
    fun logout(type: Int = 0) {
        if (loginState) {
            //改变登陆状态为false
            loginState = false
            //清除本地登陆信息
            SharePreferencesUtil.removeKey("userID")
            SharePreferencesUtil.removeKey("token")
            //通知到各个界面
            EventBus.getDefault().post(EventEntity("logout", null))
            //通知数据层更新数据
            NetDataManager.logout()
            //关闭所有Activity
            ActivityTask.getInstance().finishAll()

            val intent: Intent
            // type 0 opens AppLauncherActivity; any other value starts MainGroupActivity at 0 and
            // puts LoginActivity on top.
            if (type == 0) {
                intent = Intent(appContext, AppLauncherActivity::class.java)
            } else {
                MainGroupActivity.start(appContext, 0)
                intent = Intent(appContext, LoginActivity::class.java)
            }
            // NEW_TASK is needed because startActivity is called from the application context, not
            // an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * Does nothing when already logged in. The token is saved here, and processUserData saves
     * "userID" and "phone".
     */
    fun loginSuccess(data: UserInfoBean) {
        if (!loginState) {
            //改变登陆状态为true
            loginState = true
            // setUserInfoBean runs before processUserData, and the login event is posted only
            // after token and user data are stored.
            NetDataManager.showLogoutDialog = false
            //更新数据层的用户数据
            NetDataManager.newUser = data.isNewUser
            val token = data.token
            SharePreferencesUtil.saveString("token", token);

            NetDataManager.setUserInfoBean(data)
            NetDataManager.processUserData()

            //通知到各个界面
            EventBus.getDefault().post(EventEntity("login_success", null))
        }
    }

    //接受全局事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppGlobeEvent(event: EventEntity) {
        // Delivered on the main thread. On net_change, user info is fetched again only when a
        // network is available.
        if ("net_change" == event.key) {
            if (NetworkUtil.isNetworkAvailable().not()) {
                return;
            }
            NetDataManager.getUserInfo()
        } else if ("to_foreground" == event.key) {
            // 应用回到前台
            try {
                // Any exception from starting CoreService is swallowed; to_background triggers
                // nothing.
                startService(Intent(this, CoreService::class.java))
            } catch (e: Exception) {
            }
        } else if ("to_background" == event.key) {
            // 应用退到后台

        }
    }
}

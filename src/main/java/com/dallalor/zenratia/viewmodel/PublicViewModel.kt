/*
 * Runs the app's shared network requests (help list, feedback, version check, OSS signature,
 * banners, protocol text) and the WeChat and QQ login lookups, and publishes each result to its
 * own LiveData. Each request goes through safeLaunch on viewModelScope: setBlock calls
 * PublicRepository and assigns a LiveData value, and setOnError handles thrown failures. All
 * failures go to the single errorLiveData. For most methods the value posted there is the method's
 * own name, while the feedback and WeChat paths post a response object or a message instead.
 * WeChat login is a chain from access token to user info. QQ login is a chain of SDK callbacks
 * from user info to union id.
 */
package com.dallalor.zenratia.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.util.ApplicationUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.AliOssBean
import com.dallalor.zenratia.bean.BannerBean
import com.dallalor.zenratia.bean.CheckVersionBean
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.HelpBean
import com.dallalor.zenratia.bean.MsgPopBean
import com.dallalor.zenratia.bean.NoticeDetailBean
import com.dallalor.zenratia.bean.QQUserInfo
import com.dallalor.zenratia.bean.ReqFeedbackBean
import com.dallalor.zenratia.bean.ReqPaperFeedbackBean
import com.dallalor.zenratia.bean.WxUserInfo
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.PublicRepository
import com.dallalor.zenratia.net.safeLaunch
import com.tencent.connect.UnionInfo
import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject

class PublicViewModel : BaseViewModel() {
    private val publicRepository = PublicRepository.getInstance()
    /**
     * Shared by every request, so one observer sees all failures and must compare the value with a
     * tag string such as "getBanners" to know which call failed. The type is Any because some
     * paths post a whole response or an exception message instead of a tag.
     */
    val errorLiveData by lazy {
        MutableLiveData<Any>()
    }

    /**
     * 帮助中心数据
     */
    val helpListLiveData by lazy {
        MutableLiveData<ArrayList<HelpBean>>()
    }

    /**
     * 反馈类型
     */
    val feedbackTypeLiveData by lazy {
        MutableLiveData<ArrayList<DataBean>>()
    }

    /**
     * 提交意见反馈
     */
    val submitFeedbackLiveData by lazy {
        MutableLiveData<Any>()
    }

    /**
     * 微信用户详细信息
     */
    val wxUserInfoLiveData by lazy {
        MutableLiveData<WxUserInfo>()
    }

    /**
     * QQ 用户详细信息
     */
    val qqUserInfoLiveData by lazy {
        MutableLiveData<QQUserInfo>()
    }

    /**
     * 公告详情
     */
    val noticeDetailLiveData by lazy {
        MutableLiveData<NoticeDetailBean>()
    }

    /**
     * 监测版本更新
     */
    val checkVersionLiveData by lazy {
        MutableLiveData<CheckVersionBean>()
    }

    /**
     * 获取PopList
     */
    val msgPopLiveData by lazy {
        MutableLiveData<ArrayList<MsgPopBean>>()
    }

    /**
     * 阿里云OSS
     */
    val aliOssLiveData by lazy {
        MutableLiveData<AliOssBean>()
    }

    /**
     * 纸质资料反馈类型
     */
    val paperFeedbackTypeLiveData by lazy {
        MutableLiveData<ArrayList<String>>()
    }

    val addPaperFeedbackLiveData by lazy {
        MutableLiveData<Any>()
    }

    /**
     * 获取BannerList
     */
    val bannersLiveData by lazy {
        MutableLiveData<ArrayList<BannerBean>>()
    }


    /**
     * 协议数据
     */
    val protocolLiveData by lazy {
        MutableLiveData<String>()
    }

    /**
     * 获取反馈类型
     */
    fun getFeedbackType(type: String?) {
        // The boolean flags of generateMap are used as given.
        val map = NetPkgUtil.generateMap(true, true)
        // The type key is left out when StringUtil.isEmpty reports it empty, so the request then
        // carries only the base map.
        if (!StringUtil.isEmpty(type)) map["type"] = type!!
        safeLaunch(viewModelScope) {
            setBlock {
                val data = publicRepository.getFeedbackType(map)
                // Values are assigned directly with value rather than postValue, so the block has
                // to run on the main thread.
                if (data.isSuccess) feedbackTypeLiveData.value = data.data
                else errorLiveData.value = "getFeedbackType"
            }
            setOnError { errorLiveData.value = "getFeedbackType" }
        }
    }

    /**
     * 获取帮助中心列表
     */
    fun getHelpList() {
        safeLaunch(viewModelScope) {
            setBlock {
                val data = publicRepository.getHelpList(NetPkgUtil.generateMap())
                if (data.isSuccess) helpListLiveData.value = data.data
                else errorLiveData.value = "getHelpList"
            }
            setOnError { errorLiveData.value = "getHelpList" }
        }
    }

    /**
     * 提交意见反馈
     * @param bean
     */
    fun submitFeedbackBean(bean: ReqFeedbackBean) {
        safeLaunch(viewModelScope) {
            setBlock {
                // The request body is the caller's bean as-is; no base map is merged in here.
                val data = publicRepository.submitFeedbackBean(bean)
                if (data.isSuccess) submitFeedbackLiveData.value = data.data
                else {
                    // On a server-side failure, the server's own msg is toasted and the whole
                    // response object is posted as the error, not a tag string.
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = data
                }
            }
            setOnError {
                ToastUtil.showServerErrorToast()
                // A thrown failure posts the exception's message, which may be null.
                errorLiveData.value = it.message
            }
        }
    }

    /**
     * 获取微信 AccessToken
     * @param code
     */
    fun getWxAccessToken(code: String) {
        safeLaunch(viewModelScope) {
            setBlock {
                // First step of WeChat login: exchange the authorization code for an access token.
                val bean = publicRepository.getWxAccessToken(code)
                // An empty access_token is treated as the failure signal, and errmsg is both
                // toasted and posted. Otherwise the token and openid are passed on to
                // getWxUserInfo, which starts a second coroutine.
                if (TextUtils.isEmpty(bean.access_token)) {
                    ToastUtil.showToastShort(bean.errmsg)
                    errorLiveData.value = bean.errmsg
                } else getWxUserInfo(bean.access_token!!, bean.openid!!)
            }
            setOnError {
                errorLiveData.value = it.message
            }
        }
    }

    /**
     * 获取微信用户详细信息
     * @param access_token
     * @param openid
     */
    fun getWxUserInfo(access_token: String, openid: String) {
        safeLaunch(viewModelScope) {
            setBlock {
                val info = publicRepository.getWxUserInfo(access_token, openid)
                // Success is judged by unionid being present, not by any status code. A response
                // without unionid is reported through errmsg.
                if (TextUtils.isEmpty(info.unionid)) {
                    ToastUtil.showToastShort(info.errmsg)
                    errorLiveData.value = info.errmsg
                } else wxUserInfoLiveData.value = info
            }
            setOnError {
                errorLiveData.value = it.message
            }
        }
    }

    /**
     * 获取 QQ 用户详细信息
     * @param token
     * @param expires
     * @param openId
     */
    fun getQQUserInfo(tencent: Tencent, token: String, openId: String, expires: String) {
        // These three guards return silently, without a toast or an errorLiveData value, so the
        // caller gets no callback when any credential is empty.
        if (TextUtils.isEmpty(token)) return
        if (TextUtils.isEmpty(expires)) return
        if (TextUtils.isEmpty(openId)) return
        // The token and openId must be stored on the Tencent instance first, because UserInfo is
        // built from tencent.qqToken on the next lines.
        tencent.setAccessToken(token, expires)
        tencent.openId = openId
        val qqUserInfo = UserInfo(HlsApp.instance, tencent.qqToken)
        qqUserInfo.getUserInfo(object : IUiListener {
            override fun onComplete(o: Any) {
                // optString returns an empty string for a missing key, so absent profile fields
                // become "" rather than null.
                val json = o as JSONObject
                val info = QQUserInfo()
                info.openId = openId
                info.nickname = json.optString("nickname")
                info.sex = json.optString("gender")
                info.figureurl_qq_2 = json.optString("figureurl_qq_2")
                info.province = json.optString("province")
                // Nothing is published yet. The LiveData is set only after the union id lookup
                // completes.
                getQQUnionId(tencent, info)
            }

            override fun onError(uiError: UiError) {
                // SDK errors are only toasted and never reach errorLiveData.
                ToastUtil.showToastShort(uiError.errorMessage)
            }

            // Cancel and warning are ignored, so a user who cancels leaves observers waiting with
            // no value.
            override fun onCancel() {
            }

            override fun onWarning(warningCode: Int) {
            }
        })
    }

    /**
     * Second QQ step: fills in unionid on the same QQUserInfo object and only then publishes it.
     */
    private fun getQQUnionId(tencent: Tencent, qqUserInfo: QQUserInfo) {
        val unionInfo = UnionInfo(HlsApp.instance, tencent.qqToken)
        unionInfo.getUnionId(object : IUiListener {
            override fun onComplete(o: Any) {
                val json = o as JSONObject
                // If the response lacks unionid, optString yields "" and the info is still posted.
                qqUserInfo.unionid = json.optString("unionid")
                qqUserInfoLiveData.value = qqUserInfo
            }

            override fun onError(uiError: UiError) {
                ToastUtil.showToastShort(uiError.errorMessage)
            }

            override fun onCancel() {
            }

            override fun onWarning(warningCode: Int) {
            }
        })
    }

    /**
     * 监测版本更新
     */
    fun checkNewVersion() {
        // Uses a plain HashMap instead of NetPkgUtil.generateMap, so only these two keys are sent.
        val map = HashMap<String, String>()
        map["systemType"] = "android"//系统类型
        val appVersionName = ApplicationUtil.getAppVersionName(HlsApp.instance)
        // The key "curentversion" is sent exactly as spelled and carries the installed
        // versionName.
        map["curentversion"] = appVersionName
        safeLaunch(viewModelScope) {
            setBlock {
                val data = publicRepository.checkNewVersion(map)
                // data.data is posted without checking isSuccess, so observers can receive null or
                // a failed response's payload.
                checkVersionLiveData.value = data.data
            }
            setOnError {
                errorLiveData.value = "checkNewVersion"
            }
        }
    }

    /**
     * 获取阿里云OSS
     * @param dir
     */
    fun getAliossHeadData( dir: String) {
        safeLaunch(viewModelScope) {  //注意，如果没有code 则就是空了 注意用法
            // The map is built inside the launch block but outside setBlock, before the request
            // runs.
            val map = NetPkgUtil.generateMap()
            map["dir"] = dir
            setBlock {

                val data = publicRepository.getAliossData(map)
                // Success here is decided by code 200 rather than isSuccess. Any other code toasts
                // the server msg.
                if (data.code != 200) {
                    ToastUtil.showToastShort(data.msg)
                    errorLiveData.value = "getAliossHeadData"
                } else {
                   aliOssLiveData.value = data.data
                }
            }

            setOnError {
                // Thrown failures show a fixed upload-signature failure toast and post the same
                // tag as a non-200 response.
                ToastUtil.showToastShort("获取上传签名失败")
                errorLiveData.value = "getAliossHeadData"
            }
        }
    }

    fun getProvinceCourse() {
        safeLaunch(viewModelScope) {
            setBlock {
                // The result is only written to the debug log. No LiveData is set, and only thrown
                // failures are reported.
                val data = publicRepository.getProvinceCourse()
                if (data.isSuccess){
                    LogUtil.writeDebug("获取的省份课程:" + data.data)
                }
            }
            setOnError {
                errorLiveData.value = "getProvinceCourse"
            }
        }
    }

    /**
     * 获取纸质资料反馈类型
     */
    fun getPaperFeedBackType() {
        safeLaunch(viewModelScope) {
            setBlock {
                val data = publicRepository.getPaperFeedBackType()
                if (data.isSuccess) {
                    // A null or empty list is reported with the same tag as a failed request, so
                    // observers cannot tell the two apart.
                    if (data.data?.isNotEmpty()==true){
                        paperFeedbackTypeLiveData.value = data.data
                    }else{
                        errorLiveData.value = "getPaperFeedBackType"
                    }

                }else{
                    errorLiveData.value = "getPaperFeedBackType"
                }
            }
            setOnError {
                errorLiveData.value = "getPaperFeedBackType"
            }
        }
    }

    /**
     * 提交纸质资料反馈
     */
    fun addPaperFeedBack(param: ReqPaperFeedbackBean) {
        safeLaunch(viewModelScope) {
            setBlock {
                val data = publicRepository.addPaperFeedBack(param)
                if (data.isSuccess) {
                    // The value is posted first, then a fixed success toast is shown.
                    addPaperFeedbackLiveData.value = data.data
                    ToastUtil.showToastShort("提交成功")
                }else{
                    errorLiveData.value = "addPaperFeedBack"
                }
            }
            setOnError {
                errorLiveData.value = "addPaperFeedBack"
            }
        }
    }

    /**
     * 获取BannerList
     */
    fun getBanners(province_id:String) {
        safeLaunch(viewModelScope) {
            setBlock {
                // This map is built inside setBlock, just before the request.
                val map = NetPkgUtil.generateMap()
                map["province_id"] = province_id
                val data = publicRepository.getBanners(map)
                if (data.isSuccess) {
                   bannersLiveData.value = data.data
                }else{
                    errorLiveData.value = "getBanners"
                }
            }
            setOnError {
                errorLiveData.value = "getBanners"
            }
        }
    }

    /**
     * 获取协议数据
     */
    fun getProtocolInfo(protocolID:String) {
        // Both generateMap flags are false here, unlike the feedback-type request.
        val map = NetPkgUtil.generateMap(false,false)
        map["protocolID"] = protocolID
        safeLaunch(viewModelScope) {
            setBlock {
                val data = publicRepository.getProtocolInfo(map)
                if (data.isSuccess) {
                    // takeUnless turns "" into null. Because the let branch returns a non-null
                    // Unit, the elvis branch runs only when data.data is null or empty. Example:
                    // "" goes to the error tag, while any non-empty text is posted to
                    // protocolLiveData.
                    data.data?.takeUnless {
                        it.isEmpty()
                    }?.let {
                        protocolLiveData.value = data.data
                    }?:let{
                        errorLiveData.value = "getProtocolInfo"
                    }
                }else{
                    errorLiveData.value = "getProtocolInfo"
                }
            }
            setOnError {
                errorLiveData.value = "getProtocolInfo"
                // This is the only request here whose thrown failures also call showErrorToast
                // with the exception.
                showErrorToast(it)
            }
        }
    }

}

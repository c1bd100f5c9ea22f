/*
 * Wraps the public endpoints of RetrofitManager.publicService as suspend functions. Each one
 * switches to Dispatchers.IO for the call and returns the service's reply unchanged, so a
 * main-thread caller can await it without blocking. Nothing is caught here, so a failed call
 * throws to the caller; when the caller launched through safeLaunch, the error reaches its
 * onError. getInstance hands out one shared instance.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.AliOssBean
import com.dallalor.zenratia.bean.BannerBean
import com.dallalor.zenratia.bean.CheckVersionBean
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.GetWxTokenBean
import com.dallalor.zenratia.bean.HelpBean
import com.dallalor.zenratia.bean.ProvinceCourseBean
import com.dallalor.zenratia.bean.ReqFeedbackBean
import com.dallalor.zenratia.bean.ReqPaperFeedbackBean
import com.dallalor.zenratia.bean.WxUserInfo
import com.dallalor.zenratia.net.ResponseArrData
import com.dallalor.zenratia.net.ResponseData
import com.dallalor.zenratia.net.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PublicRepository {

    suspend fun submitFeedbackBean(bean: ReqFeedbackBean): ResponseData<Any?>
            = withContext(Dispatchers.IO) {
                RetrofitManager.publicService.submitFeedbackBean(bean)
    }

    suspend fun getFeedbackType(params: Map<String, String>): ResponseArrData<DataBean>
            = withContext(Dispatchers.IO) {
                RetrofitManager.publicService.getFeedbackType(params)
    }

    suspend fun getHelpList(params: Map<String, String>): ResponseArrData<HelpBean>
            = withContext(Dispatchers.IO) {
                RetrofitManager.publicService.getHelpList(params)
    }

    /**
     * Exchanges a WeChat authorization code for an access token. It passes the full endpoint URL,
     * the app credentials and the authorization_code grant type. The result is the bare token
     * bean, with no ResponseData code to check.
     */
    suspend fun getWxAccessToken(code: String): GetWxTokenBean
            = withContext(Dispatchers.IO) {
                RetrofitManager.publicService.getWxAccessToken(
                    "https://api.weixin.qq.com/sns/oauth2/access_token",
                    "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code, "authorization_code"
                )
    }

    /**
     * Takes the access token and openid from getWxAccessToken's reply. Like that call, it
     * addresses a full URL and returns the bean itself rather than an envelope.
     */
    suspend fun getWxUserInfo(accessToken: String, openid: String): WxUserInfo
            = withContext(Dispatchers.IO) {
                RetrofitManager.publicService.getWxUserInfo("https://api.weixin.qq.com/sns/userinfo", accessToken, openid)
    }

    suspend fun checkNewVersion(params: Map<String, String>): ResponseData<CheckVersionBean>
            = withContext(Dispatchers.IO) {
                RetrofitManager.publicService.checkNewVersion(params)
    }

    suspend fun getAliossData(params: Map<String, String>): ResponseData<AliOssBean>
            = withContext(Dispatchers.IO) {
                RetrofitManager.publicService.getAliossData(params)
    }

    /**
     * NetDataManager.tryGetProvinceCourseInfo calls this and keeps the list only when the reply
     * succeeds.
     */
    suspend fun getProvinceCourse(): ResponseArrData<ProvinceCourseBean>
            = withContext(Dispatchers.IO) {
                RetrofitManager.publicService.getProvinceCourse()
    }

    suspend fun getPaperFeedBackType(): ResponseArrData<String>
            = withContext(Dispatchers.IO) {
                RetrofitManager.publicService.getPaperFeedBackType()
    }

    suspend fun addPaperFeedBack(bean: ReqPaperFeedbackBean): ResponseData<Any?>
            = withContext(Dispatchers.IO) {
                RetrofitManager.publicService.addPaperFeedBack(bean)
    }

    suspend fun getBanners(params: Map<String, String>): ResponseArrData<BannerBean>
            = withContext(Dispatchers.IO) {
                RetrofitManager.publicService.getBanners(params)
    }

    suspend fun getProtocolInfo(params: Map<String, String>): ResponseData<String>
            = withContext(Dispatchers.IO) {
                // This call also passes its full URL, so the request goes to that address rather
                // than to a path joined to a base URL.
                RetrofitManager.publicService.getProtocolInfo("http://api.example/api/protocol/info", params)
    }

    /**
     * The single instance is created along with the companion object, and Java callers reach it
     * through getInstance.
     */
    companion object {
        private val instance = PublicRepository()
        fun getInstance() = instance
    }
}

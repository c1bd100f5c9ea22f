/*
 * Declares general app calls such as type and province lists, update checks, storage settings,
 * feedback, help, banners and agreement text, plus two WeChat login calls. Most replies come in
 * the ResponseData or ResponseArrData envelope, but the two WeChat GET calls return their beans
 * directly, parsed from the reply body as it is.
 */
package com.dallalor.zenratia.net.service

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
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface PublicService {

    /**
     * 获取工位列表
     */
    @POST("api/type")
    suspend fun getPaperType(): ResponseData<Any?>

    /**
     * 获取省份课程
     */
    @POST("api/province")
    suspend fun getProvinceCourse(): ResponseArrData<ProvinceCourseBean>

    /**
     * 检查更新
     */
    @POST("api/version/checkUpdate")
    suspend fun checkNewVersion(@Body map: Map<String, String>): ResponseData<CheckVersionBean>

    /**
     * 获取阿里云oss配置
     */
    @POST("Questions/oss")
    suspend fun getAliossData(@Body map: Map<String, String>): ResponseData<AliOssBean>

    /**
     * 获取反馈类型
     */
    @POST("api/feedback/type")
    suspend fun getPaperFeedBackType(): ResponseArrData<String>

    /**
     *  提交题库问题反馈
     */
    @POST("api/feedback/add")
    suspend fun addPaperFeedBack(@Body bean: ReqPaperFeedbackBean): ResponseData<Any?>

    /**
     * 获取微信access_token
     */
    @GET
    suspend fun getWxAccessToken(@Url url: String, @Query("appid") appid: String, @Query("secret") secret: String, @Query("code") code: String, @Query("grant_type") grant_type: String): GetWxTokenBean

    /**
     * 获取微信用户信息
     */
    @GET
    suspend fun getWxUserInfo(@Url url: String, @Query("access_token") access_token: String, @Query("openid") openid: String): WxUserInfo

    /**
     * 获取协议信息
     */
    @POST
    suspend fun getProtocolInfo(@Url url: String, @Body map: Map<String, String>): ResponseData<String>


    /**
     * 提交反馈给平台
     */
    @POST("api/Feedback/addFeedback")
    suspend fun submitFeedbackBean(@Body bean: ReqFeedbackBean): ResponseData<Any?>

    /**
     * 获取意见反馈类型
     */
    @POST("api/Feedback/type")
    suspend fun getFeedbackType(@Body map: Map<String, String>): ResponseArrData<DataBean>

    /**
     * 获取帮助中心列表
     */
    @POST("api/help/list")
    suspend fun getHelpList(@Body map: Map<String, String>): ResponseArrData<HelpBean>

    /**
     * 获取所有的banner
     */
    @POST("api/banner/get")
    suspend fun getBanners(@Body map: Map<String, String>): ResponseArrData<BannerBean>
}

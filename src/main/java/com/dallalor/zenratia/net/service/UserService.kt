/*
 * Declares the Retrofit endpoints for login, registration, verification codes, profile, invites,
 * VIP gifts, points and notices. Retrofit builds the implementation at runtime from these
 * annotations. Every method is a suspend POST whose reply is unwrapped into ResponseData, with the
 * payload type as its type argument. Bodies are either string maps or beans, so the key names are
 * set by callers and the JSON shape is set by the converter configured on the Retrofit instance.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.bean.InviteUserBean
import com.dallalor.zenratia.bean.MsgBean
import com.dallalor.zenratia.bean.ReqFreeVipBean
import com.dallalor.zenratia.bean.ReqProvinceCourseBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.bean.ScoreRecordBean
import com.dallalor.zenratia.bean.ThirdRegistInfo
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.net.ResponseData
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Methods returning ResponseData<Any> carry no typed data, so callers can act only on the wrapper.
 * Paged lists come back as ResponsePageList, and sendVerifyCode alone accepts null map values.
 */
interface UserService {

    @JvmSuppressWildcards
    @POST("api/user/isRepeat")
    suspend fun isRepeat(@Body map: Map<String, String>): ResponseData<Boolean>

    /**
     * 密码登录
     */
    @JvmSuppressWildcards
    @POST("api/user/pwdlogin")
    suspend fun mobilePwdLogin(@Body map: Map<String, String>): ResponseData<UserInfoBean>

    /**
     * 验证码登录
     */
    @JvmSuppressWildcards
    @POST("api/user/smslogin")
    suspend fun mobileVCodeLogin(@Body map: Map<String, String>): ResponseData<UserInfoBean>

    /**
     * 三方登录
     */
    @JvmSuppressWildcards
    @POST("api/user/sdklogin")
    suspend fun thirdPartyLogin(@Body map: Map<String, String>): ResponseData<UserInfoBean>

    /**
     * 三方注册
     */
    @POST("api/user/sdkRegist")
    suspend fun thirdPartyRegister(@Body params: ThirdRegistInfo): ResponseData<UserInfoBean>

    /**
     * 用户注册
     */
    @JvmSuppressWildcards
    @POST("api/user/regist")
    suspend fun register(@Body map: Map<String, String>): ResponseData<UserInfoBean>

    /**
     * 发送验证码
     */
    @JvmSuppressWildcards
    @POST("api/user/sendMsg")
    suspend fun sendVerifyCode(@Body map: Map<String, String?>): ResponseData<HashMap<String, String?>>

    /**
     * 退出登录
     */
    @POST("api/user/loginOut")
    suspend fun logout(): ResponseData<Any>

    /**
     * 验证码找回密码
     */
    @JvmSuppressWildcards
    @POST("api/user/smsUpPwd")
    suspend fun resetPwdByCode(@Body map: Map<String, String>): ResponseData<Any>

    /**
     * 修改密码
     */
    @JvmSuppressWildcards
    @POST("api/user/upPwd")
    suspend fun modifyPwd(@Body map: Map<String, String>): ResponseData<Any>

    /**
     * 我的账号信息
     */
    @POST("api/user/userInfo")
    suspend fun myUserInfo(): ResponseData<UserInfoBean>

    /**
     * 更新用户信息
     */
    @POST("api/user/upUserInfo")
    suspend fun updateUserInfo(@Body bean: UserInfoBean?): ResponseData<UserInfoBean>

    /**
     * Posts a ReqProvinceCourseBean to the province endpoint; the reply's data is typed Any, so
     * only the wrapper's outcome is usable.
     */
    @POST("api/user/province")
    suspend fun updateProvinceCourse(@Body bean: ReqProvinceCourseBean): ResponseData<Any>

    /**
     * 邀请人列表
     */
    @JvmSuppressWildcards
    @POST("api/user/invite")
    suspend fun getInviteUserList(@Body map: Map<String, String>): ResponseData<ResponsePageList<InviteUserBean>>

    /**
     * 领取赠送的vip
     */
    @POST("api/user/present")
    suspend fun getVipPresent(@Body bean: ReqFreeVipBean): ResponseData<Any>

    /**
     * 消息
     */
    @JvmSuppressWildcards
    @POST("api/notice/unreadCount")
    suspend fun getUnreadCount(@Body map: Map<String, String>): ResponseData<Int>

    /**
     * Fetches a page of notices; paging keys go in the map, and the result uses the same
     * ResponsePageList wrapper as the invite and points lists.
     */
    @JvmSuppressWildcards
    @POST("api/notice/mine")
    suspend fun getMsgList(@Body map: Map<String, String>): ResponseData<ResponsePageList<MsgBean>>

    /**
     * Returns a single MsgBean, the same type as the list items, selected by the keys in the map.
     */
    @JvmSuppressWildcards
    @POST("api/notice/info")
    suspend fun getMsgDetail(@Body map: Map<String, String>): ResponseData<MsgBean>

    /**
     * The body map is non-null, so callers pass one even when it carries nothing.
     */
    @JvmSuppressWildcards
    @POST("api/notice/markAll")
    suspend fun markAllmsgReaded(@Body map: Map<String, String>): ResponseData<Any>

    /**
     * 我的积分
     */
    @JvmSuppressWildcards
    @POST("api/user/point")
    suspend fun getScoreRecord(@Body map: Map<String, String>): ResponseData<ResponsePageList<ScoreRecordBean>>
}

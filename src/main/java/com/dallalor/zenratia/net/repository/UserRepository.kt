/*
 * Exposes the user-account endpoints of RetrofitManager.userService as suspend functions, covering
 * login, registration, passwords, profile, messages, invites, score records and gifted membership.
 * Every method moves the call onto Dispatchers.IO with withContext, forwards its argument
 * unchanged to the same-named service method, and returns the service's ResponseData as is. The
 * class holds no state of its own. Callers reach it through the shared instance, and each call is
 * independent, so no call order is required.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.InviteUserBean
import com.dallalor.zenratia.bean.MsgBean
import com.dallalor.zenratia.bean.ReqFreeVipBean
import com.dallalor.zenratia.bean.ReqProvinceCourseBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.bean.ScoreRecordBean
import com.dallalor.zenratia.bean.ThirdRegistInfo
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.net.ResponseData
import com.dallalor.zenratia.net.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.http.Body

class UserRepository {
    companion object {
        /**
         * Created once, when the companion object is first initialised. The constructor stays
         * public, but because the class has no fields, any other instance behaves the same.
         */
        val instance: UserRepository = UserRepository()
    }

    suspend fun mobilePwdLogin(params: Map<String, String>): ResponseData<UserInfoBean> {
        // withContext suspends the caller, runs the Retrofit call on the IO pool, then resumes on
        // the caller's dispatcher with the result. Nothing here catches exceptions, so a network
        // or parsing failure from the service is rethrown to the caller. The same pattern applies
        // to every method below.
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.mobilePwdLogin(params)
        }
    }

    suspend fun myUserInfo(): ResponseData<UserInfoBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.myUserInfo()
        }
    }

    /**
     * This is the only map-based call whose values may be null. Its result is also a map with
     * nullable values, not a bean.
     */
    suspend fun sendVerifyCode(@Body params: Map<String, String?>): ResponseData<HashMap<String, String?>> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.sendVerifyCode(params)
        }
    }

    suspend fun mobileVCodeLogin(params: Map<String, String>): ResponseData<UserInfoBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.mobileVCodeLogin(params)
        }
    }

    suspend fun register(params: Map<String, String>): ResponseData<UserInfoBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.register(params)
        }
    }

    /**
     * The Boolean inside ResponseData is passed through untouched. How a missing or false value is
     * read is left to the caller.
     */
    suspend fun isRepeat(params: Map<String, String>): ResponseData<Boolean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.isRepeat(params)
        }
    }

    suspend fun resetPwdByCode(params: Map<String, String>): ResponseData<Any> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.resetPwdByCode(params)
        }
    }

    suspend fun modifyPwd(params: Map<String, String>): ResponseData<Any> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.modifyPwd(params)
        }
    }

    /**
     * Sends the whole UserInfoBean object rather than a parameter map, and gets an updated
     * UserInfoBean back.
     */
    suspend fun updateUserInfo(params: UserInfoBean): ResponseData<UserInfoBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.updateUserInfo(params)
        }
    }

    suspend fun thirdPartyLogin(params: Map<String, String>): ResponseData<UserInfoBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.thirdPartyLogin(params)
        }
    }

    /**
     * Like updateUserInfo, this sends a typed object, here ThirdRegistInfo, instead of a string
     * map.
     */
    suspend fun thirdPartyRegister(params: ThirdRegistInfo): ResponseData<UserInfoBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.thirdPartyRegister(params)
        }
    }

    suspend fun logout(): ResponseData<Any> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.logout()
        }
    }

    suspend fun updateProvinceCourse(params: ReqProvinceCourseBean): ResponseData<Any> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.updateProvinceCourse(params)
        }
    }

    /**
     * The list arrives wrapped in ResponsePageList. Any paging keys must already be in params,
     * since nothing is added here.
     */
    suspend fun getMsgList(params: Map<String, String>): ResponseData<ResponsePageList<MsgBean>> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.getMsgList(params)
        }
    }

    suspend fun getMsgDetail(params: Map<String, String>): ResponseData<MsgBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.getMsgDetail(params)
        }
    }

    suspend fun markAllmsgReaded(params: Map<String, String>): ResponseData<Any> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.markAllmsgReaded(params)
        }
    }

    /**
     * Returns a bare Int count inside ResponseData, with no default when the data is absent.
     */
    suspend fun getUnreadCount(params: Map<String, String>): ResponseData<Int> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.getUnreadCount(params)
        }
    }

    /**
     * 获取邀请用户列表信息
     */
    suspend fun getInviteUserList(params: Map<String, String>): ResponseData<ResponsePageList<InviteUserBean>> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.getInviteUserList(params)
        }
    }

    suspend fun getScoreRecord(params: Map<String, String>): ResponseData<ResponsePageList<ScoreRecordBean>> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.getScoreRecord(params)
        }
    }

    /**
     * 获取赠送会员
     */
    suspend fun getVipPresent(params: ReqFreeVipBean): ResponseData<Any> {
        // Sends a ReqFreeVipBean body. The untyped Any result means callers can only rely on the
        // ResponseData wrapper fields.
        return withContext(Dispatchers.IO) {
            RetrofitManager.userService.getVipPresent(params)
        }
    }
}

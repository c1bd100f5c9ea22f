/*
 * Runs the account and user-data actions of the app: password and code login, registration,
 * verification codes, password reset and change, profile and province updates, third-party login,
 * the message list and detail, invites, score records and the VIP present. Each public method
 * builds a map of request parameters and starts a coroutine in viewModelScope through safeLaunch,
 * giving it a block for the request and an onError handler for failures. Most helpers and handler
 * objects receive this view model instance, which gives them access to its LiveData fields. Calls
 * are independent, and each call starts its own coroutine.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.data.CoreConstants
import com.dallalor.core.util.SystemUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.AliOssBean
import com.dallalor.zenratia.bean.InviteUserBean
import com.dallalor.zenratia.bean.MsgBean
import com.dallalor.zenratia.bean.ReqFreeVipBean
import com.dallalor.zenratia.bean.ReqProvinceCourseBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.bean.ScoreRecordBean
import com.dallalor.zenratia.bean.ThirdRegistInfo
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.ResponseData
import com.dallalor.zenratia.net.repository.UserRepository
import com.dallalor.zenratia.net.safeLaunch

/**
 * Exposes one observable per action, so a screen can observe only the results it needs.
 */
class UserViewModel : BaseViewModel() {

    /**
     * Uses the shared UserRepository.instance rather than building a repository for each view
     * model.
     */
    val userRepository: UserRepository = UserRepository.instance

    /**
     * Each LiveData is created lazily on first access. Several carry Any, so their observers
     * receive an untyped value.
     */
    val errorLiveData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }
    val loginLiveData: MutableLiveData<UserInfoBean> by lazy { MutableLiveData<UserInfoBean>() }
    val registerLiveData: MutableLiveData<UserInfoBean> by lazy { MutableLiveData<UserInfoBean>() }
    val sendVCodeLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val isRepeatLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val resetPwdByCodeLiveData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }
    val modifyPwdLiveData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }
    val updateUserLiveData: MutableLiveData<UserInfoBean> by lazy { MutableLiveData<UserInfoBean>() }
    val aliOssLiveData: MutableLiveData<AliOssBean> by lazy { MutableLiveData<AliOssBean>() }
    /**
     * Unlike the login and register fields, this one holds the whole ResponseData wrapper rather
     * than only the UserInfoBean.
     */
    val thirdLoginLiveData: MutableLiveData<ResponseData<UserInfoBean>> by lazy { MutableLiveData<ResponseData<UserInfoBean>>() }
    val upProvinceCourseLiveData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }
    val msgListLiveData: MutableLiveData<ResponsePageList<MsgBean>> by lazy { MutableLiveData<ResponsePageList<MsgBean>>() }
    val msgDetailLiveData: MutableLiveData<MsgBean> by lazy { MutableLiveData<MsgBean>() }
    val markAllMsgReadedLiveData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }
    val inviteListLiveData: MutableLiveData<ResponsePageList<InviteUserBean>> by lazy { MutableLiveData<ResponsePageList<InviteUserBean>>() }
    val scoreRecordLiveData: MutableLiveData<ResponsePageList<ScoreRecordBean>> by lazy { MutableLiveData<ResponsePageList<ScoreRecordBean>>() }
    val getVipPresentLiveData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }

    /**
     * Sends the password under the key userPsw and the number under telephone. These key strings
     * are what the request reads, so renaming them changes the request.
     */
    fun mobilePwdLogin(telephone:String,pwd: String) {
        val params= HashMap<String,String>()
        params["userPsw"] =pwd
        params["telephone"] =telephone
        // The block runs the request inside the coroutine, and onError receives whatever
        // safeLaunch passes on when that block fails.
        viewModelScope.safeLaunch {
            block = {
                mobilePwdLoginRequest(params)
            }
            onError = {
                mobilePwdLoginError(it)
            }
        }
    }

    /**
     * Passes only the telephone. The helper and the error handler both get this view model
     * explicitly, because inside the builder lambda plain this would not refer to it.
     */
    fun sendVerifyCode(telephone: String){
        val params= HashMap<String,String>()
        params["telephone"] =telephone
        viewModelScope.safeLaunch {
            block = {
                sendVerifyCodeBlock(this@UserViewModel, params)
            }
            onError = {
                SendVerifyCodeErrorHandler(this@UserViewModel)(it)
            }
        }
    }

    fun mobileVCodeLogin(telephone:String,code: String) {
        val params= HashMap<String,String>()
        params["code"] =code
        params["telephone"] =telephone
        viewModelScope.safeLaunch {
            block = {
                mobileVCodeLoginRequest(params)
            }
            onError = {
                mobileVCodeLoginError(it)
            }
        }
    }

    /**
     * Registration adds a device identifier, read from SystemUtil.getDeviceUUID with the
     * application context, next to the code, number and password.
     */
    fun register(telephone:String,code: String,userPsw: String) {
        val params= HashMap<String,String>()
        params["code"] =code
        params["telephone"] =telephone
        params["userPsw"] =userPsw
        params["userDeviceID"] =SystemUtil.getDeviceUUID(HlsApp.appContext)
        viewModelScope.safeLaunch {
            block = {
                registerBlock(this@UserViewModel, params)
            }
            onError = {
                RegisterErrorHandler(this@UserViewModel)(it)
            }
        }
    }

    /**
     * This check uses the key phone, not telephone as the other phone-based calls do.
     */
    fun isRepeat(phone:String) {
        val params= HashMap<String,String>()
        params["phone"] =phone
        viewModelScope.safeLaunch {
            block = {
                isRepeatRequest(params)
            }
            onError = {
                isRepeatError(it)
            }
        }
    }

    fun resetPwdByCode(telephone:String,code: String,userPsw: String) {
        val params= HashMap<String,String>()
        params["code"] =code
        params["telephone"] =telephone
        params["userPsw"] =userPsw
        viewModelScope.safeLaunch {
            block = {
                resetPwdByCodeBlock(this@UserViewModel, params)
            }
            onError = {
                ResetPwdByCodeErrorHandler(this@UserViewModel)(it)
            }
        }
    }

    /**
     * Starts from the map that NetPkgUtil.generateMap builds with both flags set to true, unlike
     * the login calls that start from an empty HashMap, then adds the old and new password.
     */
    fun modifyPwd(oldPsw: String,newPsw: String) {
        val params = NetPkgUtil.generateMap(true,true)
        params["oldPsw"] =oldPsw
        params["newPsw"] =newPsw
        viewModelScope.safeLaunch {
            block = {
                modifyPwdRequest(params)
            }
            onError = {
                modifyPwdError(it)
            }
        }
    }

    /**
     * Sends the whole UserInfoBean as the request body. The assignment flag, false unless given,
     * is passed through unchanged to updateUserInfoRequest.
     */
    fun updateUserInfo(params: UserInfoBean, assignment:Boolean = false){
        viewModelScope.safeLaunch {
            block = {
                updateUserInfoRequest(params, assignment)
            }
            onError = {
                UpdateUserInfoErrorHandler(this@UserViewModel)(it)
            }
        }
    }

    /**
     * Hands safeLaunch a prebuilt configuration object holding the unionid and this view model,
     * instead of configuring it in a lambda.
     */
    fun wxThirdLogin(unionid:String){
        viewModelScope.safeLaunch(WxThirdLoginConfig(unionid, this))
    }

    fun qqThirdLogin(unionid:String){
        viewModelScope.safeLaunch(QqThirdLoginConfig(unionid, this))
    }
    fun thirdPartyRegister(bean: ThirdRegistInfo) {
        viewModelScope.safeLaunch {
            block = {
                thirdPartyRegisterBlock(this@UserViewModel, bean)
            }
            onError = {
                ThirdPartyRegisterErrorHandler(this@UserViewModel)(it)
            }
        }
    }

    fun updateProvinceCourse(params: ReqProvinceCourseBean) {
        viewModelScope.safeLaunch {
            block = {
                updateProvinceCourseBlock(this@UserViewModel, params)
            }
            onError = {
                UpdateProvinceCourseErrorHandler(this@UserViewModel)(it)
            }
        }
    }


    /**
     * Adds the page number as given, with CoreConstants.PAGE_SIZE as the page size, through
     * generatePageParams. So page 2 asks for the second block of PAGE_SIZE messages.
     */
    fun getMsgList(province_id: String, page: Int) {
        val params = NetPkgUtil.generateMap()
        params["province_id"] = province_id
        // 20 messages per page
        NetPkgUtil.generatePageParams(params,page,CoreConstants.PAGE_SIZE)

        viewModelScope.safeLaunch {
            // Builds a new GetMsgListBlock for every call and invokes it at once, so no request
            // state is shared between pages.
            block = {
                GetMsgListBlock(this@UserViewModel, params)()
            }
            onError = {
                GetMsgListErrorHandler(this@UserViewModel)(it)
            }
        }
    }

    /**
     * Looks up a single message by its id, on the same base map that getMsgList uses.
     */
    fun getMsgDetail(id: String) {
        val params = NetPkgUtil.generateMap()
        params["id"] = id

        viewModelScope.safeLaunch {
            block = {
                GetMsgDetailBlock(this@UserViewModel, params)()
            }
            onError = {
                GetMsgDetailErrorHandler(this@UserViewModel)(it)
            }
        }
    }


    /**
     * Marks messages read for one province only, identified by province_id.
     */
    fun markAllmsgReaded(province_id: String) {
        val params = NetPkgUtil.generateMap()
        params["province_id"] = province_id
        viewModelScope.safeLaunch {
            block = {
                markAllmsgReadedRequest(params)
            }
            onError = {
                markAllmsgReadedError(it)
            }
        }
    }

    /**
     * The page number is captured in the callback object, so each page request uses its own
     * instance.
     */
    fun getInviteList(page:Int) {
        viewModelScope.safeLaunch(GetInviteListCallback(page, this))

    }

    fun getScoreRecord(page:Int) {
        viewModelScope.safeLaunch(GetScoreRecordCallback(page, this))
    }

    /**
     * Sends the ReqFreeVipBean as given, with no extra parameters added here.
     */
    fun getVipPresent(params: ReqFreeVipBean) {
        viewModelScope.safeLaunch {
            block = {
                GetVipPresentBlock(this@UserViewModel, params)()
            }
            onError = {
                GetVipPresentErrorHandler(this@UserViewModel)(it)
            }
        }
    }

}

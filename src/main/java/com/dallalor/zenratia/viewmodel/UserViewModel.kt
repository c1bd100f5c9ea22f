package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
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
 * Each method builds a new params map and starts its own coroutine in viewModelScope. Nothing
 * cancels an earlier call, so overlapping calls write their LiveData in the order they finish, and
 * the last result wins. When the ViewModel is cleared, requests still running are cancelled and
 * set no value.
 */
class UserViewModel : BaseViewModel() {

    /**
     * This is the shared UserRepository.instance, not a repository owned by this ViewModel.
     */
    val userRepository: UserRepository = UserRepository.instance

    /**
     * Every request in this class reports failures here, so one observer sees all errors and
     * cannot tell which call failed. LiveData replays its last value, so a new observer first
     * receives the most recent earlier error.
     */
    val errorLiveData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }
    /**
     * Both mobilePwdLogin and mobileVCodeLogin write here, so observers get the same result type
     * whichever login path was used.
     */
    val loginLiveData: MutableLiveData<UserInfoBean> by lazy { MutableLiveData<UserInfoBean>() }
    /**
     * Both register and thirdPartyRegister write here.
     */
    val registerLiveData: MutableLiveData<UserInfoBean> by lazy { MutableLiveData<UserInfoBean>() }
    val sendVCodeLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val isRepeatLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val resetPwdByCodeLiveData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }
    val modifyPwdLiveData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }
    val updateUserLiveData: MutableLiveData<UserInfoBean> by lazy { MutableLiveData<UserInfoBean>() }
    val aliOssLiveData: MutableLiveData<AliOssBean> by lazy { MutableLiveData<AliOssBean>() }
    /**
     * Both wxThirdLogin and qqThirdLogin write here. Unlike loginLiveData, this keeps the whole
     * ResponseData rather than only the UserInfoBean.
     */
    val thirdLoginLiveData: MutableLiveData<ResponseData<UserInfoBean>> by lazy { MutableLiveData<ResponseData<UserInfoBean>>() }
    val upProvinceCourseLiveData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }
    val msgListLiveData: MutableLiveData<ResponsePageList<MsgBean>> by lazy { MutableLiveData<ResponsePageList<MsgBean>>() }
    val msgDetailLiveData: MutableLiveData<MsgBean> by lazy { MutableLiveData<MsgBean>() }
    val markAllMsgReadedLiveData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }
    val inviteListLiveData: MutableLiveData<ResponsePageList<InviteUserBean>> by lazy { MutableLiveData<ResponsePageList<InviteUserBean>>() }
    val scoreRecordLiveData: MutableLiveData<ResponsePageList<ScoreRecordBean>> by lazy { MutableLiveData<ResponsePageList<ScoreRecordBean>>() }
    val getVipPresentLiveData: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }

    fun mobilePwdLogin(telephone:String,pwd: String) {
        val params= HashMap<String,String>()
        params["userPsw"] =pwd
        params["telephone"] =telephone
        // LiveData.value may only be set on the main thread. The assignments in block and onError
        // depend on running on viewModelScope's main dispatcher.
        viewModelScope.safeLaunch {
            block = {
                loginLiveData.value = userRepository.mobilePwdLogin(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun sendVerifyCode(telephone: String){
        val params= HashMap<String,String>()
        params["telephone"] =telephone
        viewModelScope.safeLaunch {
            block = {
                sendVCodeLiveData.value = userRepository.sendVerifyCode(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun mobileVCodeLogin(telephone:String,code: String) {
        val params= HashMap<String,String>()
        params["code"] =code
        params["telephone"] =telephone
        viewModelScope.safeLaunch {
            block = {
                loginLiveData.value = userRepository.mobileVCodeLogin(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun register(telephone:String,code: String,userPsw: String) {
        val params= HashMap<String,String>()
        params["code"] =code
        params["telephone"] =telephone
        params["userPsw"] =userPsw
        // Registration also sends this device's UUID, read from the application context, alongside
        // the form fields.
        params["userDeviceID"] =SystemUtil.getDeviceUUID(HlsApp.appContext)
        viewModelScope.safeLaunch {
            block = {
                registerLiveData.value = userRepository.register(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun isRepeat(phone:String) {
        val params= HashMap<String,String>()
        params["phone"] =phone
        viewModelScope.safeLaunch {
            block = {
                isRepeatLiveData.value = userRepository.isRepeat(params)
            }
            onError = {
                errorLiveData.value = it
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
                resetPwdByCodeLiveData.value = userRepository.resetPwdByCode(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun modifyPwd(oldPsw: String,newPsw: String) {
        // Unlike the login, code and reset requests, which start from an empty HashMap, this map
        // comes from NetPkgUtil.generateMap(true, true) before the two password fields are added.
        val params = NetPkgUtil.generateMap(true,true)
        params["oldPsw"] =oldPsw
        params["newPsw"] =newPsw
        viewModelScope.safeLaunch {
            block = {
                modifyPwdLiveData.value = userRepository.modifyPwd(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    /**
     * assignment is passed through to the repository unchanged and defaults to false.
     */
    fun updateUserInfo(params: UserInfoBean, assignment:Boolean = false){
        viewModelScope.safeLaunch {
            block = {
                updateUserLiveData.value = userRepository.updateUserInfo(params, assignment)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun wxThirdLogin(unionid:String){
        viewModelScope.safeLaunch {
            block = {
                thirdLoginLiveData.value = userRepository.wxThirdLogin(unionid)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun qqThirdLogin(unionid:String){
        viewModelScope.safeLaunch {
            block = {
                thirdLoginLiveData.value = userRepository.qqThirdLogin(unionid)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }
    fun thirdPartyRegister(bean: ThirdRegistInfo) {
        viewModelScope.safeLaunch {
            block = {
                registerLiveData.value = userRepository.thirdPartyRegister(bean)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun updateProvinceCourse(params: ReqProvinceCourseBean) {
        viewModelScope.safeLaunch {
            block = {
                upProvinceCourseLiveData.value = userRepository.updateProvinceCourse(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }


    /**
     * The page number is passed to NetPkgUtil.generatePageParams together with a fixed page size
     * of 20.
     */
    fun getMsgList(province_id: String, page: Int) {
        val params = NetPkgUtil.generateMap()
        params["province_id"] = province_id
        // 20 messages per page
        NetPkgUtil.generatePageParams(params,page,20)

        viewModelScope.safeLaunch {
            block = {
                msgListLiveData.value = userRepository.getMsgList(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun getMsgDetail(id: String) {
        val params = NetPkgUtil.generateMap()
        params["id"] = id

        viewModelScope.safeLaunch {
            block = {
                msgDetailLiveData.value = userRepository.getMsgDetail(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }


    fun markAllmsgReaded(province_id: String) {
        val params = NetPkgUtil.generateMap()
        params["province_id"] = province_id
        viewModelScope.safeLaunch {
            block = {
                markAllMsgReadedLiveData.value = userRepository.markAllmsgReaded(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    /**
     * Only the page number is passed here. The repository builds the rest of the request.
     */
    fun getInviteList(page:Int) {
        viewModelScope.safeLaunch {
            block = {
                inviteListLiveData.value = userRepository.getInviteList(page)
            }
            onError = {
                errorLiveData.value = it
            }
        }

    }

    fun getScoreRecord(page:Int) {
        viewModelScope.safeLaunch {
            block = {
                scoreRecordLiveData.value = userRepository.getScoreRecord(page)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

    fun getVipPresent(params: ReqFreeVipBean) {
        viewModelScope.safeLaunch {
            block = {
                getVipPresentLiveData.value = userRepository.getVipPresent(params)
            }
            onError = {
                errorLiveData.value = it
            }
        }
    }

}

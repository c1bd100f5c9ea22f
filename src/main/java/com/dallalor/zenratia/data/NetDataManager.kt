package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.bean.CoursePriceBean
import com.dallalor.zenratia.bean.MemberBean
import com.dallalor.zenratia.bean.ProvinceCourseBean
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.OrderRepository
import com.dallalor.zenratia.net.repository.PublicRepository
import com.dallalor.zenratia.net.repository.UserRepository
import com.dallalor.zenratia.net.safeLaunch
import com.dallalor.zenratia.util.SharePreferencesUtil
import kotlinx.coroutines.MainScope
import org.greenrobot.eventbus.EventBus

/**
 * The data the screens share: the logged-in user, the province/course catalogue, member prices and
 * the unread message count. Each load posts its event when done.
 */
object NetDataManager {

    private val scope = MainScope()

    @JvmField
    var userInfoBean: UserInfoBean? = null

    var newUser: Int? = null

    var showLogoutDialog = false

    /**
     * Provinces, each with its courses.
     */
    var areaCourseArr: ArrayList<ProvinceCourseBean>? = null

    var coursePriceBean: CoursePriceBean? = null

    @JvmField
    var msgUnreadCount = 0

    /**
     * The member grade for the saved location and course, null when there is none.
     */
    val memberType: String?
        @JvmName("memberType") get() = getMemberType()

    fun getUserInfoBean(): UserInfoBean? = userInfoBean

    fun setUserInfoBean(bean: UserInfoBean?) {
        userInfoBean = bean
    }

    /**
     * Saves the user's id and phone, which requests and screens read back.
     */
    fun processUserData() {
        val bean = userInfoBean ?: return
        SharePreferencesUtil.saveString("userID", bean.userID ?: "")
        SharePreferencesUtil.saveString("phone", bean.telephone ?: "")
    }

    fun getUserInfo() {
        if (!loginState) return
        scope.safeLaunch {
            block = {
                val data = UserRepository.instance.myUserInfo()
                // A reply that arrives after logout is dropped, so the logged-out app keeps no user id.
                if (loginState && data.isSuccess && data.data != null) {
                    setUserInfoBean(data.data)
                    processUserData()
                    EventBus.getDefault().post(EventEntity("user_info", null))
                }
            }
        }
    }

    fun logout() {
        userInfoBean = null
        newUser = null
        msgUnreadCount = 0
    }

    fun tryGetProvinceCourseInfo() {
        scope.safeLaunch {
            block = {
                val data = PublicRepository.getInstance().getProvinceCourse()
                if (data.isSuccess) areaCourseArr = data.data
                EventBus.getDefault().post(EventEntity("province_course", null))
            }
            onError = {
                EventBus.getDefault().post(EventEntity("province_course", null))
            }
        }
    }

    fun getMemberPrice() {
        scope.safeLaunch {
            block = {
                val data = OrderRepository.instance.getCoursePrice()
                if (data.isSuccess) {
                    coursePriceBean = data.data
                    EventBus.getDefault().post(EventEntity("member_price", null))
                }
            }
        }
    }

    /**
     * Memberships of the user that cover the province.
     */
    fun getMemberList(locationID: String): ArrayList<MemberBean>? {
        val grade = userInfoBean?.grade ?: return null
        return grade.filterTo(ArrayList()) { member -> member.province?.any { it.id == locationID } == true }
    }

    fun getMemberType(): String? =
        getMemberType(SharePreferencesUtil.getString("location_id"), SharePreferencesUtil.getString("course_id"))

    /**
     * The grade of the membership covering the province and course; "super" wins over another grade.
     */
    fun getMemberType(locationID: String, courseID: String): String? {
        val members = getMemberList(locationID)?.filter { member -> member.course?.any { it.id == courseID } == true }
        return (members?.firstOrNull { it.grade == "super" } ?: members?.firstOrNull())?.grade
    }

    fun getMsgUnreadCount(): Int = msgUnreadCount

    /**
     * Loads the unread message count for the saved location, then posts "main_count".
     */
    fun loadMsgUnreadCount() {
        if (!loginState) return
        val params = NetPkgUtil.generateMap()
        params["province_id"] = SharePreferencesUtil.getString("location_id")
        scope.safeLaunch {
            block = {
                val data = UserRepository.instance.getUnreadCount(params)
                if (data.isSuccess) {
                    msgUnreadCount = data.data ?: 0
                    EventBus.getDefault().post(EventEntity("main_count", null))
                }
            }
        }
    }
}

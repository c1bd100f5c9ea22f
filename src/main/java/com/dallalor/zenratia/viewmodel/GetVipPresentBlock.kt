/*
 * Suspending block that requests a VIP present with the given ReqFreeVipBean. On success it posts
 * the whole response, not just its data, and shows a fixed success toast. Otherwise it toasts the
 * server message and posts "getVipPresent".
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.ReqFreeVipBean

class GetVipPresentBlock(
    private val model: UserViewModel,
    private val params: ReqFreeVipBean
) : suspend () -> Unit {
    override suspend fun invoke() {
        val response = model.userRepository.getVipPresent(params)
        if (response.isSuccess) {
            model.getVipPresentLiveData.value = response
            ToastUtil.showToastShort("恭喜！领取会员成功")
        } else {
            ToastUtil.showToastShort(response.msg)
            model.errorLiveData.value = "getVipPresent"
        }
    }
}

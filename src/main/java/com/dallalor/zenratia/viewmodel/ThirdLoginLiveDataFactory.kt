/*
 * Each call supplies a new MutableLiveData that holds the wrapped ResponseData of UserInfoBean
 * rather than the bean alone, so observers receive the whole response.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.net.ResponseData

object ThirdLoginLiveDataFactory: () -> MutableLiveData<ResponseData<UserInfoBean>> {
    override fun invoke(): MutableLiveData<ResponseData<UserInfoBean>> {
        return MutableLiveData()
    }
}

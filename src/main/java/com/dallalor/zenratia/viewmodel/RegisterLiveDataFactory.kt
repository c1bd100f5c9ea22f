/*
 * Stateless singleton: each call returns a new, empty MutableLiveData for UserInfoBean, which
 * holds no value until one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.UserInfoBean

object RegisterLiveDataFactory : () -> MutableLiveData<UserInfoBean> {
    override fun invoke(): MutableLiveData<UserInfoBean> = MutableLiveData()
}

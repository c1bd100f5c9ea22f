/*
 * Creates a new MutableLiveData<AliOssBean> on every invocation, with no value set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.AliOssBean

private object AliOssLiveDataInitializer : () -> MutableLiveData<AliOssBean> {
    override fun invoke(): MutableLiveData<AliOssBean> {
        return MutableLiveData()
    }

}

/*
 * Creates a new MutableLiveData for paper list info on each call. Its value starts as null.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.PaperListInfoBean

internal object PaperListInfoLiveDataInitializer : () -> MutableLiveData<PaperListInfoBean> {

    override fun invoke(): MutableLiveData<PaperListInfoBean> {
        return MutableLiveData()
    }
}

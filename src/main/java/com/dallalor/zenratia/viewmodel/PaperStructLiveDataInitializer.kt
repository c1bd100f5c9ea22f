/*
 * Each call returns a separate MutableLiveData for a paper structure, with a null initial value.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.bean.PaperStructBean

internal object PaperStructLiveDataInitializer : () -> MutableLiveData<PaperStructBean> {

    override fun invoke(): MutableLiveData<PaperStructBean> {
        return MutableLiveData()
    }
}

/*
 * Factory function object; each call returns a new MutableLiveData<PlanBean> with no value set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.PlanBean

internal object PlanLiveDataFactory : () -> MutableLiveData<PlanBean> {
    override fun invoke(): MutableLiveData<PlanBean> {
        return MutableLiveData()
    }
}

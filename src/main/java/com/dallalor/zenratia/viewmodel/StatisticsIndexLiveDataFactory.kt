/*
 * Expression-body factory returning a fresh MutableLiveData for statistics index data, with no
 * initial value.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.StatisticsIndexBean

object StatisticsIndexLiveDataFactory : () -> MutableLiveData<StatisticsIndexBean> {
    override fun invoke() = MutableLiveData<StatisticsIndexBean>()
}

/*
 * Supplies a new, empty MutableLiveData for station statistics lists on each call, holding no
 * value until set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.StationStatisticsBean

object StationStatisticsLiveDataFactory : () -> MutableLiveData<ArrayList<StationStatisticsBean>> {
    override fun invoke(): MutableLiveData<ArrayList<StationStatisticsBean>> {
        return MutableLiveData()
    }
}

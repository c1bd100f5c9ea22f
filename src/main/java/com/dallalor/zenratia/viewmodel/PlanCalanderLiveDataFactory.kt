/*
 * Each invocation returns a new, empty LiveData for lists of plan completions.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.PlanCompleteBean

internal val PlanCalanderLiveDataFactory = { MutableLiveData<ArrayList<PlanCompleteBean>>() }

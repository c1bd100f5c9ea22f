/*
 * Each invocation returns a new, empty LiveData for the study plan index.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.StudyPlanIndexBean

internal val PlanIndexLiveDataFactory = { MutableLiveData<StudyPlanIndexBean>() }

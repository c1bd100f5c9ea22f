/*
 * Creates a fresh, empty MutableLiveData of ExerciseStructBean on each call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ExerciseStructBean

val ExerciseStructLiveDataFactory = { MutableLiveData<ExerciseStructBean>()}

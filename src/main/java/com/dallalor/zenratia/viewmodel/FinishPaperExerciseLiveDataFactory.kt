/*
 * Creates a fresh, empty MutableLiveData of Any on each call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

val FinishPaperExerciseLiveDataFactory = {MutableLiveData<Any>()}

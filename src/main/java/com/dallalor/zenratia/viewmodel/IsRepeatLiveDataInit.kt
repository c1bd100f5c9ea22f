/*
 * Factory lambda; each call creates a new, empty MutableLiveData<Boolean> for the isRepeat result.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

internal val IsRepeatLiveDataInit = { MutableLiveData<Boolean>() }

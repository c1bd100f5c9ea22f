/*
 * Fetches a random exercise set with the given map and publishes it to exerciseListInfoLiveData on
 * code 200. Otherwise it toasts the server message and signals errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ToastUtil

class RandomExerciseBlock(
    private val viewModel: PaperViewModel,
    private val params: HashMap<String, String>
) : suspend () -> Unit {

    override suspend fun invoke() {
        val resultBean = viewModel.paperRepository.getRandomExercise(params)

        when (resultBean.code) {
            200 -> viewModel.exerciseListInfoLiveData.value = resultBean.data
            else -> {
                ToastUtil.showToastShort(resultBean.msg)
                // Code 170 is passed on as is; other failures report the request name
                if (resultBean.code == 170) {
                    // errorLiveData can carry either an Int or a String, so observers must check
                    // the value's type to tell code 170 apart from a named failure.
                    viewModel.errorLiveData.value = resultBean.code
                } else {
                    viewModel.errorLiveData.value = "getRandomExercise"
                }
            }
        }
    }
}

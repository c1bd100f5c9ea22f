package com.dallalor.zenratia.net

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs the callback's block in the scope; a thrown error goes to its onError on the same thread.
 */
fun CoroutineScope.safeLaunch(init: CoroutineCallback.() -> Unit): Job {
    val callback = CoroutineCallback().apply(init)
    return launch {
        try {
            callback.block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            callback.onError(e)
        }
    }
}

@JvmName("safeLaunchIn")
fun safeLaunch(scope: CoroutineScope, init: CoroutineCallback.() -> Unit): Job = scope.safeLaunch(init)

/*
 * Holds the suspend block and the error handler that safeLaunch runs; both default to doing
 * nothing.
 */
package com.dallalor.zenratia.net

class CoroutineCallback {
    @set:JvmName("block")
    var block: suspend () -> Unit = {}

    @set:JvmName("onError")
    var onError: (Throwable) -> Unit = {}

    fun setBlock(block: suspend () -> Unit) {
        this.block = block
    }

    fun setOnError(onError: (Throwable) -> Unit) {
        this.onError = onError
    }
}

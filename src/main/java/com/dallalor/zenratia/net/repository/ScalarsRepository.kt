/*
 * Wraps the plain-text paper request by turning a parameter map into a JSON request body and
 * running the call on the IO dispatcher, so callers can suspend on it from the main thread.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.net.RetrofitManager
import com.dallalor.zenratia.net.RetrofitScalarsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class ScalarsRepository {
    companion object {
        /**
         * Single shared instance; the class keeps no state of its own.
         */
        val instance: ScalarsRepository = ScalarsRepository()
    }

    /**
     * Each map entry becomes a top-level JSON field, sent with a UTF-8 JSON content type.
     */
    private fun parseBody(params: Map<String, Any>): RequestBody {
        val jsonObject = JSONObject(params)
        val jsonString = jsonObject.toString()
        return jsonString.toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
    }

    private fun parseData(obj: Any): RequestBody {
        val str = RetrofitManager.gson.toJson(obj)
        return str.toRequestBody("application/json;charset=UTF-8".toMediaTypeOrNull())
    }
    suspend fun getPaper(params: Map<String, String>) = withContext(Dispatchers.IO) { RetrofitScalarsManager.scalarsService.getPaper(parseBody(params)) }
}

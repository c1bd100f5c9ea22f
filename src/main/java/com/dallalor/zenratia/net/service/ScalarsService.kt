/*
 * Declares one POST that sends a prebuilt body and types its reply as a String rather than a
 * parsed bean.
 */
package com.dallalor.zenratia.net.service

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface ScalarsService {
    @POST("api/StudyPaper/getPaper")
    suspend fun getPaper(@Body params: RequestBody): String
}

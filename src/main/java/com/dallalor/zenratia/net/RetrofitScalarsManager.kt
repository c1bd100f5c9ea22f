/*
 * Lazily builds one ScalarsService on first access and then reuses it. Its client uses 15-second
 * connect, read and write timeouts, bypasses any proxy and adds the common-parameter interceptor.
 */
package com.dallalor.zenratia.net

import com.dallalor.zenratia.net.service.ScalarsService
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Retrofit whose replies are read as plain strings.
 */
object RetrofitScalarsManager {

    val scalarsService: ScalarsService by lazy {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(15000L, TimeUnit.MILLISECONDS)
        builder.readTimeout(15000L, TimeUnit.MILLISECONDS)
        builder.writeTimeout(15000L, TimeUnit.MILLISECONDS)
        builder.proxy(Proxy.NO_PROXY)
        builder.addInterceptor(RetrofitManager.CommonParamsInterceptor())
        // Only when this system property is set are requests to the app's hosts redirected to the
        // server it names; otherwise they go to the fixed base URL.
        System.getProperty(ServerSettingInterceptor.PROPERTY)?.let { builder.addInterceptor(ServerSettingInterceptor(it)) }
        Retrofit.Builder()
            .baseUrl("https://service.example")
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(builder.build())
            .build()
            .create(ScalarsService::class.java)
    }
}

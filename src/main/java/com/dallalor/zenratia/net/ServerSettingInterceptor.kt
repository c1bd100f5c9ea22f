package com.dallalor.zenratia.net

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends requests for the app's hosts to the server named by the setting (scheme, host and port),
 * keeping path and query.
 */
class ServerSettingInterceptor(server: String) : Interceptor {
    private val server = server.toHttpUrl()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.url.host !in HOSTS) return chain.proceed(request)
        val url = request.url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }

    companion object {
        const val PROPERTY = "zenratia.server"
        private val HOSTS = setOf("service.example", "api.example", "quizbank.example", "api.weixin.qq.com")
    }
}

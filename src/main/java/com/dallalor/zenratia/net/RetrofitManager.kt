/*
 * Builds one shared Retrofit instance and exposes the app's HTTP service interfaces through it.
 * Each service property is created when the object is first touched, and the first of those calls
 * builds the Retrofit with the lazy Gson and a single OkHttp client, so all five services share
 * one client and one interceptor chain. On every request that client runs CommonParamsInterceptor,
 * which adds signature, device, platform and token headers, then ServerSettingInterceptor when it
 * is configured, then the logging interceptor on the network side.
 */
package com.dallalor.zenratia.net

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.Utils
import com.dallalor.zenratia.BuildConfig
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.net.convert.GsonConverterFactory
import com.dallalor.zenratia.net.service.OrderService
import com.dallalor.zenratia.net.service.PaperExService
import com.dallalor.zenratia.net.service.PaperService
import com.dallalor.zenratia.net.service.PublicService
import com.dallalor.zenratia.net.service.UserService
import com.dallalor.zenratia.util.SharePreferencesUtil
import java.net.Proxy
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okio.Buffer
import retrofit2.Retrofit

object RetrofitManager {
    /**
     * Built on the first createService call and reused by every later one; reads and writes happen
     * under the lock on this object.
     */
    private var mRetrofit: Retrofit? = null

    /**
     * Lazy so the Retrofit build can hand it to the converter; every service reply, and
     * ScalarsRepository.parseData, goes through the adapters registered here for Int, Double,
     * Long, Boolean and Float.
     */
    val gson: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapter(Int::class.java, IntegerDefault0Adapter())
            .registerTypeAdapter(Double::class.java, DoubleDefault0Adapter())
            .registerTypeAdapter(Long::class.java, LongDefault0Adapter())
            .registerTypeAdapter(Boolean::class.java, BooleanDefaultAdapter())
            .registerTypeAdapter(Float::class.java, FloatDefault0Adapter())
            .create()
    }

    /**
     * Object properties initialize in declaration order, so this first service property is what
     * triggers the Retrofit build.
     */
    val userService: UserService = createService(UserService::class.java)

    val orderService: OrderService = createService(OrderService::class.java)

    val publicService: PublicService = createService(PublicService::class.java)

    val paperService: PaperService = createService(PaperService::class.java)

    val paperExService: PaperExService = createService(PaperExService::class.java)

    private fun <T> createService(service: Class<T>): T {
        // The lock keeps two threads from each building their own Retrofit if createService is
        // called concurrently.
        synchronized(this) {
            if (null == mRetrofit) {
                mRetrofit = Retrofit.Builder()
                        .baseUrl("https://service.example")
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(genericOkClient())
                        .build()
            }
            // create returns a proxy that turns each annotated interface method into an HTTP call.
            return mRetrofit!!.create(service)
        }
    }

    /**
     * 获取 the OKHttp client
     */
    private fun genericOkClient(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
        // Bodies are logged only in debug builds; as a network interceptor it runs after the
        // application interceptors, so the log shows the headers they added.
        interceptor.level(if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        val builder = OkHttpClient.Builder()
        builder.addNetworkInterceptor(interceptor)
        builder.connectTimeout(15000L, TimeUnit.MILLISECONDS)
        builder.readTimeout(15000L, TimeUnit.MILLISECONDS)
        builder.writeTimeout(15000L, TimeUnit.MILLISECONDS)
        // Connections bypass any proxy configured on the device.
        builder.proxy(Proxy.NO_PROXY)
        builder.addInterceptor(CommonParamsInterceptor())
        // Added only when the system property is set, and then after CommonParamsInterceptor, so
        // it receives the request already signed.
        System.getProperty(ServerSettingInterceptor.PROPERTY)?.let { builder.addInterceptor(ServerSettingInterceptor(it)) }
        return builder.build()
    }

    /**
     * Signs every request: md5 of "body:time:ebank" plus device, platform and token headers.
     */
    class CommonParamsInterceptor : Interceptor {
        /**
         * Serializes calls on this interceptor because they all write the object-level sb buffer;
         * the single client built here holds one instance of it.
         */
        @Synchronized
        override fun intercept(chain: Interceptor.Chain): Response {
            // Empty when no token is stored, and the usertoken header is still sent with that
            // empty value.
            val token = SharePreferencesUtil.getString("token", "")
            val request = chain.request()
            val requestBuilder = request.newBuilder()
            var bodyString: String? = null
            val requestBody = request.body
            if (requestBody != null) {
                val requestBuffer = Buffer()
                // Copies the body into a separate buffer so its text can be read for the
                // signature.
                requestBody.writeTo(requestBuffer)

                var charset = Charset.forName("UTF-8")
                val contentType = requestBody.contentType()
                if (contentType != null) {
                    // A charset declared in the Content-Type overrides the UTF-8 default.
                    charset = contentType.charset(charset)
                }


                // Bodies that do not look like UTF-8 text, such as binary uploads, leave
                // bodyString null and are signed as if there were no body.
                if (with(NetPkgUtil) { requestBuffer.isProbablyUtf8() }) {
                    bodyString = requestBuffer.readString(charset!!)
                }
            }
            // Clears the previous request's text from the shared buffer.
            sb.setLength(0)
            // Elvis binds tighter than >, so this is true only for a non-empty body string; an
            // empty POST body counts as no body.
            val hasBody = bodyString?.length ?: 0 > 0
            if (hasBody) {
                sb.append(bodyString).append(":")
            }

            // The same timestamp goes into the signed text and the signtime header, so the
            // receiver can rebuild the string; e.g. body {"a":1} at time 1000 is signed as
            // {"a":1}:1000:ebank, and no body at time 1000 as 1000:ebank.
            val currentTime = System.currentTimeMillis()
            sb.append(currentTime).append(":").append("ebank")

            requestBuilder.addHeader("sign", Utils.getMD5(sb.toString()))
            val newRequest = requestBuilder.addHeader("deviceID", SystemUtil.getDeviceUUID(HlsApp.appContext))
                    .addHeader("platform", "Android")
                    .addHeader("usertoken", token)
                    .addHeader("signtime", currentTime.toString())
                    .build()
            return chain.proceed(newRequest)
        }
    }

    /**
     * Shared scratch buffer for the text to be signed; in this code only intercept uses it, under
     * that method's lock.
     */
    val sb = StringBuffer()
}

/*
 * Checks the network layer's shared rules in isolation: RetrofitManager's Gson reading a code
 * field given as text, and the headers CommonParamsInterceptor adds. The signing test chains the
 * interceptor ahead of a stub that stores the outgoing request and answers 200 with an empty JSON
 * object, so nothing reaches the network.
 */
package com.dallalor.zenratia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dallalor.core.util.Utils;
import com.dallalor.zenratia.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/** The rules every request and reply rests on. */
@RunWith(RobolectricTestRunner.class)
public class NetTest extends AppTest {

    @Test
    public void numbersParseLeniently() {
        // An empty text reads as 0 rather than failing the parse.
        assertEquals(0, RetrofitManager.INSTANCE.getGson().fromJson("{\"code\":\"\"}", ResponseData.class).code);
        // A fractional text is cut to its whole part: 3.7 reads as 3.
        assertEquals(3, RetrofitManager.INSTANCE.getGson().fromJson("{\"code\":\"3.7\"}", ResponseData.class).code);
        assertEquals(200, RetrofitManager.INSTANCE.getGson().fromJson("{\"code\":\"200\"}", ResponseData.class).code);
    }

    @Test
    public void requestsAreSigned() throws Exception {
        AtomicReference<Request> sent = new AtomicReference<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RetrofitManager.CommonParamsInterceptor())
                .addInterceptor(chain -> {
                    sent.set(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                            .body(ResponseBody.create("{}", null)).build();
                }).build();
        client.newCall(new Request.Builder().url("https://service.example/api/user/pwdlogin")
                .post(new FormBody.Builder().add("telephone", "13800000000").build()).build()).execute();
        Request r = sent.get();
        Buffer body = new Buffer();
        r.body().writeTo(body);
        // For a form POST the sign is the MD5 of the body text, here telephone=13800000000, joined
        // by colons to the signtime header and ebank.
        assertEquals(Utils.getMD5(body.readUtf8() + ":" + r.header("signtime") + ":ebank"), r.header("sign"));
        assertEquals("Android", r.header("platform"));
        assertFalse(r.header("deviceID").isEmpty());

        // A GET has no body, so only signtime and ebank enter the MD5 checked next.
        client.newCall(new Request.Builder().url("https://service.example/api/province").build()).execute();
        assertEquals(Utils.getMD5(sent.get().header("signtime") + ":ebank"), sent.get().header("sign"));
    }
}

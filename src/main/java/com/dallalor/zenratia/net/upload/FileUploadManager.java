/*
 * Uploads a local image to an Aliyun OSS bucket as a multipart form POST, using the signed policy
 * fields from an AliOssBean, and reports the resulting URL to a FileUploadListener. uploadImage
 * makes the blocking OkHttp call inside an Observable on the RxJava io scheduler, and the
 * interceptor from getCommonParamsInterceptor adds request headers. A single lazily created
 * instance is shared through getInstance.
 */
package com.dallalor.zenratia.net.upload;

import android.text.TextUtils;

import com.dallalor.core.util.LogUtil;
import com.dallalor.zenratia.bean.AliOssBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileUploadManager {

    private static FileUploadManager instance;

    public static FileUploadManager getInstance() {
        if (instance == null)
            instance = new FileUploadManager();
        return instance;
    }

    private FileUploadManager() {
    }

    /**
     * Listener callbacks run on the io thread, because nothing switches schedulers before
     * subscribe. Any exception thrown in subscribe, such as an IOException from execute, reaches
     * onFailed through onError.
     */
    public void uploadImage(AliOssBean aliOss, String file_path, FileUploadListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                File file = new File(file_path);
                builder.addFormDataPart("OSSAccessKeyId", aliOss.accessid);

                builder.addFormDataPart("policy", aliOss.policy);
                builder.addFormDataPart("Signature", aliOss.signature);
                if (!TextUtils.isEmpty(aliOss.callback))
                    builder.addFormDataPart("callback", aliOss.callback);
                // Asks the server to answer a successful upload with status 200, which the check
                // below requires.
                builder.addFormDataPart("success_action_status", "200");
                // The key joins a timestamp directly to the file name with no separator, so a.png
                // becomes the yyyyMMdd-HHmmss digits followed by a.png. The same key is reused
                // below to build the returned URL.
                String fileKey = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + file.getName();


                builder.addFormDataPart("key", aliOss.dir + fileKey);
                // The MIME type comes from the text after the last dot, so a.png gives image/png.
                // With no dot, lastIndexOf returns -1 and the whole path follows image/.
                builder.addFormDataPart("file", file.getName(), MultipartBody.create(MediaType.parse("image/" + file_path.substring(file_path.lastIndexOf(".") + 1)), file));
                Request request = new Request.Builder()
                        .post(builder.build())
                        .url(aliOss.host)
                        .build();
                LogUtil.writeDebug("上传图片..." + file_path);
                Response response = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(getCommonParamsInterceptor())
                        .build().newCall(request).execute();
                // If the subscriber was disposed while the call blocked, the response is closed
                // and nothing is emitted.
                if (e.isDisposed()) {
                    response.close();
                    return;
                }
                if (response.code() == 200) {
                    // Without a callback, the URL is built from host, dir and key; with one, the
                    // response body returned through the callback becomes the result.
                    if (TextUtils.isEmpty(aliOss.callback)) {
                        response.close();
                        e.onNext(aliOss.host + "/" + aliOss.dir + fileKey);
                    } else {
                        String url = response.body().string();
                        e.onNext(url);
                    }
                    e.onComplete();
                } else {
                    LogUtil.writeDebug("出异常了:"+response.body().string());
                    e.onError(new Exception("Request failed with code " + response.code()));
                }

            }
        }).subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    LogUtil.writeDebug("上传反馈:" + s);
                    if (listener != null) listener.onSuccess(s);
                }, (throwable) -> {
                    LogUtil.writeDebug("上传失败:" + throwable);
                    if (listener != null) listener.onFailed(throwable);
                });
    }

    //设置头
    private static Interceptor getCommonParamsInterceptor() {
        // Copies the request headers, appends Accept and Accept-Encoding identity so the body
        // arrives uncompressed, then proceeds with the rebuilt request.
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Headers.Builder builder = request.headers().newBuilder();
                builder.add("Accept", "application/json");
                builder.add("Accept-Encoding", "identity");
                Headers headers = builder.build();
                request = request.newBuilder().headers(headers).build();
                return chain.proceed(request);
            }
        };
    }
}

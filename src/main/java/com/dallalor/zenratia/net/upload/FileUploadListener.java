/*
 * Upload outcome callbacks: onSuccess receives a URL string, onFailed the error object.
 */
package com.dallalor.zenratia.net.upload;

public interface FileUploadListener {

    void onSuccess(String url);

    void onFailed(Object e);
}

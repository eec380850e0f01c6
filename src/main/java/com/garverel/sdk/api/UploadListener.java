/*
 * Reports an upload's response and status, or an error code and message.
 */
package com.garverel.sdk.api;

public interface UploadListener {
    void onSuccess(String data, int statusCode);

    void onFailure(String errorCode, String errorMessage);
}

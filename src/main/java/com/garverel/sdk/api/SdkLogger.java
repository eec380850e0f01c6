package com.garverel.sdk.api;

/**
 * Receives the SDK's log lines instead of android.util.Log, once set with Garverel.setLogger
 * before the core is created.
 */
public interface SdkLogger
{
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}

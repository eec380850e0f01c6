package com.fenrono.app.android.utils;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * One piece of work off the main thread for an activity: onRun runs in the background, then
 * onSuccess gets its result on the main thread.
 */
public abstract class SimpleBackgroundTask<T> extends AsyncTask<Object, Void, T> {

    private Activity mActivity;

    public SimpleBackgroundTask(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    protected abstract T onRun(Object... params);

    protected abstract void onSuccess(T result);

    @Override
    protected T doInBackground(Object... params) {
        return onRun(params);
    }

    @Override
    protected void onPostExecute(T result) {
        onSuccess(result);
    }
}

/*
 * Counts started activities to detect when the app enters and leaves the foreground. When the
 * count goes from 0 to 1, it records the start time and calls core.onStart. When the count returns
 * to 0, it posts an "*o_t" event with the elapsed milliseconds on core.executor. An activity
 * passed to the constructor is counted at once, and pendingActivity lets its own later start
 * callback be ignored.
 */
package com.garverel.sdk.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.garverel.sdk.api.Event;

import java.lang.ref.WeakReference;

public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
	public final TrackingCore core;
	public final Application application;
	public int activeCount;
	public Long foregroundStart;
	/**
	 * Weakly holds the constructor's activity so that the activity is not kept alive just to
	 * recognise its start callback.
	 */
	public WeakReference pendingActivity;

	public ForegroundTracker(Application application, Activity activity, TrackingCore core) {
		this.application = application;
		this.core = core;
		application.registerActivityLifecycleCallbacks(this);

		// Example: constructing with activity A sets the count to 1. A later onActivityStarted(A)
		// is skipped, so the count stays 1.
		if (activity != null) {
			onActivityStarted(activity);
			pendingActivity = new WeakReference(activity);
		}
	}

	public final void unregister() {
		application.unregisterActivityLifecycleCallbacks(this);
	}

	@Override
	public final void onActivityStarted(Activity activity) {
		boolean skipActivity = false;
		// Only the first start callback after construction consults pendingActivity, which is
		// cleared whether or not it matched. If another activity B comes first, B is counted,
		// giving 2.
		if (pendingActivity != null) {
			if (pendingActivity.get() == activity) {
				skipActivity = true;
			}

			pendingActivity.clear();
			pendingActivity = null;
		}

		if (!skipActivity) {
			if (activeCount == 0) {
				foregroundStart = System.currentTimeMillis();
				core.onStart();
			}

			++activeCount;
		}
	}

	@Override
	public final void onActivityStopped(Activity activity) {
		--activeCount;

		// Back to 0 started activities records "*o_t" with the foreground duration in
		// milliseconds, on the core's executor.
		if (activeCount == 0) {
			// The duration is computed here, before the task is queued, so executor delay is not
			// included.
			long diff = System.currentTimeMillis() - foregroundStart;

			core.executor.execute(new Runnable() {
				public void run() {
					Event ev = new Event("*o_t", diff);
					core.recordEvent(ev);
				}
			});
		}
	}

	@Override
	public final void onActivityCreated(Activity activity, Bundle bundle) {
	}

	@Override
	public final void onActivityResumed(Activity activity) {
	}

	@Override
	public final void onActivityPaused(Activity activity) {
	}

	@Override
	public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
	}

	@Override
	public final void onActivityDestroyed(Activity activity) {
	}
}

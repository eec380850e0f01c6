/*
 * Creates non-daemon threads whose task is wrapped so that an Exception is logged rather than
 * escaping the thread.
 */
package com.garverel.sdk.impl;

import android.util.Log;

import java.util.concurrent.ThreadFactory;

public final class LoggingThreadFactory implements ThreadFactory {
	@Override
	public final Thread newThread(Runnable runnable) {
		Runnable wrapped = new Runnable() {
			public void run() {
				try {
					runnable.run();
				} catch (Exception e) {
					// Only Exception is caught. An Error still propagates and ends the thread
					// abnormally.
					Log.e("Garverel", "error", e);
				}

			}
		};
		Thread thread = new Thread(wrapped);
		thread.setDaemon(false);
		return thread;
	}
}

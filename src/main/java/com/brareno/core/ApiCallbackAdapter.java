/*
 * No-op base for API call outcomes that PPCore's tasks drive; subclasses override only what they
 * need, and an unoverridden onError still logs the failure with its stack trace.
 */
package com.brareno.core;

import android.util.Log;

/**
 * Receives the outcome of one API call. Every method runs on the main thread: onPrepare before the
 * request is sent, then either onSuccess or onError. onAlreadyRunning replaces all of them when the
 * same request is still in flight.
 */
public class ApiCallbackAdapter<T> {

	public void onPrepare() {
	}

	public void onSuccess(T result) {
	}

	public void onError(Throwable e) {
		Log.w("pplus", "api call failed", e);
	}

	public void onAlreadyRunning() {
	}
}

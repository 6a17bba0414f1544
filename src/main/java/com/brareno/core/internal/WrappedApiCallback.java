/*
 * Passes every outcome but success straight to an original callback; subclasses handle success, as
 * PPCore does to update session state, and forward it themselves.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallbackAdapter;

/**
 * Adapts a callback that expects O to a call that yields T: onSuccess converts, the other
 * callbacks go to the original one unchanged.
 */
public abstract class WrappedApiCallback<O, T> extends ApiCallbackAdapter<T> {
	private final ApiCallbackAdapter<O> original;

	public WrappedApiCallback(ApiCallbackAdapter<O> original) {
		this.original = original;
	}

	public ApiCallbackAdapter<O> getOrignial() {
		return original;
	}

	@Override
	public void onPrepare() {
		original.onPrepare();
	}

	/**
	 * A subclass that never calls getOrignial().onSuccess leaves the original callback without any
	 * result.
	 */
	@Override
	public abstract void onSuccess(T result);

	@Override
	public void onError(Throwable e) {
		original.onError(e);
	}

	@Override
	public void onAlreadyRunning() {
		original.onAlreadyRunning();
	}
}

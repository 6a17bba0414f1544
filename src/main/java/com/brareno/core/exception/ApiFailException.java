/*
 * Carries a failed server result code and its error parameters to an API callback's onError.
 */
package com.brareno.core.exception;

import com.brareno.core.ErrorCode;

import java.util.Collections;
import java.util.Map;

/**
 * The server answered with a result code other than success. errorParams holds the answer's
 * "errorParams" object, each value as its JSON text (an array stays JSON text).
 */
public class ApiFailException extends Exception {
	private static final long serialVersionUID = 1L;

	public final ErrorCode resultCode;
	public final Map<String, String> errorParams;

	public ApiFailException(ErrorCode resultCode) {
		this(resultCode, null);
	}

	public ApiFailException(ErrorCode resultCode, Map<String, String> errorParams) {
		// The message is the errorParams "message" value when present, else e.g. "api fail:
		// API_ERR_NOT_EXIST_PRODUCT"; a null map becomes an empty one, so errorParams is never
		// null.
		super(errorParams != null && errorParams.get("message") != null ? errorParams.get("message")
				: "api fail: " + resultCode);
		this.resultCode = resultCode;
		this.errorParams = errorParams != null ? errorParams : Collections.<String, String> emptyMap();
	}
}

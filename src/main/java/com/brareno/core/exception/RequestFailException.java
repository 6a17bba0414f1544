/*
 * Signals a non-200 HTTP answer, with a message such as "http 503 Service Unavailable".
 */
package com.brareno.core.exception;

import org.apache.http.StatusLine;

/**
 * The server answered with an HTTP status other than 200.
 */
public class RequestFailException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is null after deserialization.
	 */
	public final transient StatusLine statusLine;

	public RequestFailException(StatusLine statusLine) {
		super("http " + statusLine.getStatusCode() + " " + statusLine.getReasonPhrase());
		this.statusLine = statusLine;
	}
}

/*
 * Signals that a server exchange exceeded the timeout; unrelated to java.util.concurrent's
 * exception of the same name.
 */
package com.brareno.core.exception;

/**
 * Connecting to or reading from the server took longer than the configured timeout.
 */
public class TimeoutException extends Exception {
	private static final long serialVersionUID = 1L;

	public TimeoutException(String message) {
		super(message);
	}
}

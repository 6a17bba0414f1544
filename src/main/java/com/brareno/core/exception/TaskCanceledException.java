/*
 * PPCore passes one to onError when a running API task is canceled.
 */
package com.brareno.core.exception;

/**
 * The task was canceled before it ended, by the user or the caller.
 */
public class TaskCanceledException extends Exception {
	private static final long serialVersionUID = 1L;

	public TaskCanceledException(String message) {
		super(message);
	}
}

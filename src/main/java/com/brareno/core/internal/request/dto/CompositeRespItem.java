package com.brareno.core.internal.request.dto;

/**
 * The answer to one item of a composite request: the parsed result when the item succeeded,
 * otherwise the exception its result code maps to.
 */
public class CompositeRespItem {
	private final String id;
	private final Object resultObject;
	private final Throwable error;

	public CompositeRespItem(String id, Object resultObject, Throwable error) {
		this.id = id;
		this.resultObject = resultObject;
		this.error = error;
	}

	public String getId() {
		return id;
	}

	public Object getResultObject() {
		return resultObject;
	}

	public Throwable getError() {
		return error;
	}
}

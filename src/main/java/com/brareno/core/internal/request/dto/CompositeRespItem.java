/*
 * Wraps one item's parsed result, so a failed item still has an entry under its id, holding null.
 */
package com.brareno.core.internal.request.dto;

/**
 * The answer to one item of a composite request: the parsed result when the item succeeded,
 * otherwise null.
 */
public class CompositeRespItem {
	private final Object resultObject;

	public CompositeRespItem(Object resultObject) {
		this.resultObject = resultObject;
	}

	public Object getResultObject() {
		return resultObject;
	}
}

/*
 * Holds one sub-call of a composite request. CompositeUrlRequest.prepare writes its id, the api's
 * path and its params into the batch.
 */
package com.brareno.core.internal.request;

import java.util.Map;

/**
 * One API call inside a CompositeUrlRequest; its answer comes back under id.
 */
public class CompositeReqItem {
	final String id;
	final RequestFactory api;
	final Map<String, Object> params;

	public CompositeReqItem(String id, RequestFactory api, Map<String, Object> params) {
		this.id = id;
		this.api = api;
		this.params = params;
	}
}

/*
 * Batches API calls into one request. Callers add items and then call prepare, which writes them
 * into the items parameter; execute sends one request to /composite, and parse splits the answer
 * back by id. prepare must run after the last addReqItem, because it writes the list as it stands
 * then, while parse walks the same list to find each answer.
 */
package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.CompositeRespItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends several API calls in one request. The result maps each item's id to its answer. With
 * setShouldAllRequestSuccess(true) one failed item fails the whole call with its exception;
 * otherwise a failed item only answers null.
 */
public class CompositeUrlRequest extends UrlRequest<Map<String, CompositeRespItem>, Object> {
	private final List<CompositeReqItem> items = new ArrayList<CompositeReqItem>();
	private boolean shouldAllRequestSuccess;

	public CompositeUrlRequest(HttpMethod method) {
		// No single API describes this call, so api is null; parse is overridden here and never
		// uses it.
		super(null, method, "/composite", new LinkedHashMap<String, Object>());
	}

	public void addReqItem(CompositeReqItem item) {
		items.add(item);
	}

	public void setShouldAllRequestSuccess(boolean shouldAllRequestSuccess) {
		this.shouldAllRequestSuccess = shouldAllRequestSuccess;
	}

	/**
	 * Adds values to every item that lacks them, then writes the items into the "items"
	 * parameter: [{"id", "path", "params"}].
	 */
	public void prepare(Map<String, Object> commonParams) throws JSONException {
		JSONArray arr = new JSONArray();
		for (CompositeReqItem item : items) {
			// Common values go in first and the item's own params overwrite them, so an item's key
			// wins over a common key with the same name.
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			if (commonParams != null) {
				p.putAll(commonParams);
			}
			if (item.params != null) {
				p.putAll(item.params);
			}
			arr.put(new JSONObject().put("id", item.id).put("path", item.api.path).put("params", toJson(p)));
		}
		params.put("items", arr.toString());
	}

	@Override
	protected Map<String, CompositeRespItem> parse(Object result) throws Exception {
		JSONObject answers = (JSONObject) result;
		Map<String, CompositeRespItem> map = new LinkedHashMap<String, CompositeRespItem>();
		for (CompositeReqItem item : items) {
			// A missing answer for an id throws JSONException here, outside the try, so it fails
			// the whole call even when setShouldAllRequestSuccess(false) is in force.
			JSONObject answer = answers.getJSONObject(item.id);
			try {
				// Each item's answer carries its own resultCode, so unwrap turns a failed item
				// into an exception, which the catch below handles.
				map.put(item.id, new CompositeRespItem(item.api.parse(unwrap(answer))));
			} catch (Exception e) {
				if (shouldAllRequestSuccess) {
					throw e;
				}
				map.put(item.id, new CompositeRespItem(null));
			}
		}
		return map;
	}
}

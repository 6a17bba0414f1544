/*
 * The start and count pair of a page request. count is always DEFAULT_COUNT, because no
 * constructor takes another size.
 */
package com.brareno.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One page request: the index of the first item and the page size.
 */
public class PagingParam {
	private static final int DEFAULT_COUNT = 20;

	private final long start;
	private final int count;

	public PagingParam(long start) {
		this.start = start;
		this.count = DEFAULT_COUNT;
	}

	/** A new, changeable map: callers add their own request parameters to it. */
	public Map<String, Object> toMap() {
		// A fresh map on every call, so keys one caller adds never reach another request.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start", start);
		map.put("count", count);
		return map;
	}
}

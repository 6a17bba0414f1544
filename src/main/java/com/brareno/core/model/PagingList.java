/*
 * Wraps one page of a server list. fromJson builds the items with the caller's ItemParser.
 * nextPageParam works out the request for the following page from start and this page's size, so a
 * caller can keep fetching until it returns null.
 */
package com.brareno.core.model;

import com.brareno.core.internal.model.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One page of a server list: its items, the index of its first item and the server's total. JSON:
 * {"total": N, "start": S, "list": [...]}.
 */
public class PagingList<T> {
	public interface ItemParser<T> {
		T parse(JSONObject o) throws JSONException;
	}

	private final List<T> list;
	private final long start;
	private final long total;

	public PagingList(List<T> list, long start, long total) {
		this.list = list;
		this.start = start;
		this.total = total;
	}

	public static <T> PagingList<T> fromJson(JSONObject o, ItemParser<T> parser) throws JSONException {
		return new PagingList<T>(JsonHelper.list(o, "list", parser), o.optLong("start"), o.optLong("total"));
	}

	public List<T> getList() {
		return list;
	}

	public long getTotal() {
		return total;
	}

	/** More items follow this page; an empty page ends the list whatever the total says. */
	private boolean hasMore() {
		// For example, start 40 with 20 items and a total of 100 gives 60 < 100, so more items
		// follow. Start 80 with 20 items gives 100, which is not below 100, so this is the last
		// page.
		return !list.isEmpty() && start + list.size() < total;
	}

	/** The request for the page after this one, or null on the last page. */
	public PagingParam nextPageParam() {
		// The next start is this page's start plus its item count, for example 0 + 20 = 20. The
		// next page's size is PagingParam's default, not this page's size.
		return hasMore() ? new PagingParam(start + list.size()) : null;
	}
}

/*
 * Reads the outcome of a friend request from two JSON flags.
 */
package com.brareno.core.internal.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A friend request's outcome: sent or not, and whether the other member accepted it at once. */
public class FriendRequestResult {
	boolean result;
	boolean autoAccept;

	public static FriendRequestResult fromJson(JSONObject o) throws JSONException {
		FriendRequestResult r = new FriendRequestResult();
		// optBoolean reads a missing key as false, so an answer without result counts as not sent.
		r.result = o.optBoolean("result");
		r.autoAccept = o.optBoolean("autoAccept");
		return r;
	}

	public boolean isResult() {
		return result;
	}

	public boolean isAutoAccept() {
		return autoAccept;
	}
}

/*
 * Reads a friend lookup answer made of two nested objects and returns them through getters.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Friend;
import com.brareno.core.model.MemberAchvSummary;

import org.json.JSONException;
import org.json.JSONObject;

/** A friend's profile with the friend's achievement summary. */
public class FriendInfo {
	Friend friend;
	MemberAchvSummary achv;

	public static FriendInfo fromJson(JSONObject o) throws JSONException {
		FriendInfo f = new FriendInfo();
		// Both nested objects are required: getJSONObject throws JSONException when either key is
		// missing or not an object.
		f.friend = Friend.fromJson(o.getJSONObject("friend"));
		f.achv = MemberAchvSummary.fromJson(o.getJSONObject("achv"));
		return f;
	}

	public Friend getFriend() {
		return friend;
	}

	public MemberAchvSummary getAchv() {
		return achv;
	}
}

/*
 * Base of the member-shaped answers: fromJson and each subclass's fromJson create an empty object
 * and call read. Subclasses override read and chain through super.read, so the common keys are
 * always read first.
 */
package com.brareno.core.model;

import com.brareno.core.internal.model.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every member-like answer carries: id, nickname and profile image URL (null when none).
 */
public class BasicMember {
	long memberId;
	String nickname;
	String profileImgUrl;

	public static BasicMember fromJson(JSONObject o) throws JSONException {
		BasicMember m = new BasicMember();
		m.read(o);
		return m;
	}

	/** Subclasses read their own keys after these. */
	protected void read(JSONObject o) throws JSONException {
		// getLong makes memberId required: a missing or non-numeric value throws JSONException and
		// aborts the whole parse, subclass fields included.
		memberId = o.getLong("memberId");
		nickname = JsonHelper.str(o, "nickname");
		profileImgUrl = JsonHelper.str(o, "profileImgUrl");
	}

	public long getMemberId() {
		return memberId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProfileImgUrl() {
		return profileImgUrl;
	}
}

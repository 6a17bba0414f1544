package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

import org.json.JSONException;
import org.json.JSONObject;

/** The answer to a registration or SNS login: the member now logged in (the core keeps the session). */
public class RegisterResult {
	Member member;

	public static RegisterResult fromJson(JSONObject o) throws JSONException {
		RegisterResult r = new RegisterResult();
		r.member = Member.fromJson(o.getJSONObject("member"));
		return r;
	}

	public Member getMember() {
		return member;
	}
}

/*
 * The logged-in member parsed from JSON: BasicMember's fields through super.read, then the e-mail
 * and the guest flag. PPImpl.answerLogin sends a member whose anonymousYn is Y to the SignUp flow
 * instead of reporting the login.
 */
package com.brareno.core.model;

import com.brareno.core.internal.model.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in member. anonymousYn is Y for a guest account that has not registered an e-mail.
 */
public class Member extends BasicMember {
	String email;
	YN anonymousYn;

	public static Member fromJson(JSONObject o) throws JSONException {
		Member m = new Member();
		m.read(o);
		return m;
	}

	@Override
	protected void read(JSONObject o) throws JSONException {
		super.read(o);
		email = JsonHelper.str(o, "email");
		anonymousYn = JsonHelper.yn(o, "anonymousYn");
	}

	public String getEmail() {
		return email;
	}

	public YN getAnonymousYn() {
		return anonymousYn;
	}
}

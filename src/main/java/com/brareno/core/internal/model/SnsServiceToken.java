/*
 * Holds an SNS token, either read from a server answer by fromJson or built from values the app
 * already has.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.SnsService;

import org.json.JSONException;
import org.json.JSONObject;

/** An OAuth token (and secret) of an SNS service. */
public class SnsServiceToken {
	String snsCd;
	String token;
	String tokenSecret;

	public static SnsServiceToken fromJson(JSONObject o) throws JSONException {
		SnsServiceToken t = new SnsServiceToken();
		t.snsCd = JsonHelper.str(o, "snsCd");
		// token is required: getString throws JSONException when it is missing, while snsCd and
		// tokenSecret may read as null.
		t.token = o.getString("token");
		t.tokenSecret = JsonHelper.str(o, "tokenSecret");
		return t;
	}

	/** A token the app obtained itself (Weibo, Kaixin), ready to register with the server. */
	public static SnsServiceToken getChineseSNSToken(SnsService svc, String token, String tokenSecret) {
		SnsServiceToken t = new SnsServiceToken();
		// Storing the constant's name means getSnsCd can be turned back into the constant with
		// SnsService.valueOf.
		t.snsCd = svc.name();
		t.token = token;
		t.tokenSecret = tokenSecret;
		return t;
	}

	/** The service's code: its SnsService name. */
	public String getSnsCd() {
		return snsCd;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}

/*
 * Parses a member profile by creating an instance and handing every field to the inherited
 * BasicMember.read.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.BasicMember;

import org.json.JSONException;
import org.json.JSONObject;

/** A member's public profile, as a member lookup answers it. */
public class MemberInfo extends BasicMember {
	public static MemberInfo fromJson(JSONObject o) throws JSONException {
		MemberInfo m = new MemberInfo();
		m.read(o);
		return m;
	}
}

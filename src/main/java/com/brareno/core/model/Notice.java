/*
 * A notice parsed by fromJson from its title and content keys. It has no getters, so only code in
 * this package can read the fields.
 */
package com.brareno.core.model;

import com.brareno.core.internal.model.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** A notice of an app. */
public class Notice {
	String title;
	String content;

	public static Notice fromJson(JSONObject o) throws JSONException {
		Notice n = new Notice();
		n.title = JsonHelper.str(o, "title");
		n.content = JsonHelper.str(o, "content");
		return n;
	}
}

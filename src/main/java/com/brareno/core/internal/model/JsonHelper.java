/*
 * Static readers that turn JSON fields into model values. Each one checks isNull first, so a
 * missing key and an explicit null give the same default.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.PagingList;
import com.brareno.core.model.YN;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/**
 * Reading helpers shared by the models' fromJson methods. A missing key and a JSON null read the
 * same: null for strings and dates, N for YN flags, an empty list for arrays.
 */
public final class JsonHelper {
	private JsonHelper() {
	}

	public static String str(JSONObject o, String key) {
		return o.isNull(key) ? null : o.optString(key);
	}

	/** Dates travel as epoch millis. */
	public static Date date(JSONObject o, String key) {
		return o.isNull(key) ? null : new Date(o.optLong(key));
	}

	public static YN yn(JSONObject o, String key) {
		// A present value must be the exact name of a YN constant; any other string makes valueOf
		// throw IllegalArgumentException, and enumOf below behaves the same way.
		return o.isNull(key) ? YN.N : YN.valueOf(o.optString(key));
	}

	public static <E extends Enum<E>> E enumOf(JSONObject o, String key, Class<E> type) {
		return o.isNull(key) ? null : Enum.valueOf(type, o.optString(key));
	}

	public static <T> ArrayList<T> list(JSONObject o, String key, PagingList.ItemParser<T> parser) throws JSONException {
		return list(o.optJSONArray(key), parser);
	}

	/**
	 * A null array, which is what optJSONArray gives for a missing or non-array key, yields an
	 * empty list. Every element must be an object, or getJSONObject throws.
	 */
	public static <T> ArrayList<T> list(JSONArray a, PagingList.ItemParser<T> parser) throws JSONException {
		ArrayList<T> list = new ArrayList<T>();
		if (a != null) {
			for (int i = 0; i < a.length(); i++) {
				list.add(parser.parse(a.getJSONObject(i)));
			}
		}
		return list;
	}
}

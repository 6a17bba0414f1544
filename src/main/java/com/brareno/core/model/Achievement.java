/*
 * Holds one achievement parsed from a server JSON object by fromJson. The object is filled once
 * there and afterwards only read through its getters.
 */
package com.brareno.core.model;

import com.brareno.core.internal.model.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** An achievement of a game and the logged-in member's status in it. */
public class Achievement {
	/**
	 * The member's progress in the achievement, read from the "status" key and also passed back by
	 * PP.postAchievementStatus.
	 */
	public enum Status {
		LOCK, UNLOCK, DONE;
	}

	String title;
	String description;
	int point;
	String imgUrl;
	Status status;

	public static Achievement fromJson(JSONObject o) throws JSONException {
		Achievement a = new Achievement();
		a.title = JsonHelper.str(o, "title");
		a.description = JsonHelper.str(o, "description");
		// optInt gives 0 when "point" is absent or not a number, so a missing value reads as zero
		// points.
		a.point = o.optInt("point");
		a.imgUrl = JsonHelper.str(o, "imgUrl");
		a.status = JsonHelper.enumOf(o, "status", Status.class);
		return a;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getPoint() {
		return point;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public Status getStatus() {
		return status;
	}
}

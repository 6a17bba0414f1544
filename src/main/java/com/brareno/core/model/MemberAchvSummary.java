/*
 * Achievement totals read entirely with optInt. Every missing or non-numeric key reads as 0
 * instead of failing the parse, so an empty object gives a summary of all zeros. Nothing here
 * checks that an earned value stays within its total.
 */
package com.brareno.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A member's achievement points and counts over all games. */
public class MemberAchvSummary {
	int totalPoint;
	int earnedPoint;
	int totalCount;
	int achievedCount;

	public static MemberAchvSummary fromJson(JSONObject o) throws JSONException {
		MemberAchvSummary s = new MemberAchvSummary();
		s.totalPoint = o.optInt("totalPoint");
		s.earnedPoint = o.optInt("earnedPoint");
		s.totalCount = o.optInt("totalCount");
		s.achievedCount = o.optInt("achievedCount");
		return s;
	}

	public int getTotalPoint() {
		return totalPoint;
	}

	public int getEarnedPoint() {
		return earnedPoint;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getAchievedCount() {
		return achievedCount;
	}
}

/*
 * One app's summary for the logged-in member, filled only by fromJson. Every key goes through
 * optLong, so a missing key becomes 0. This is why an absent ranking or friendRanking reads the
 * same as unranked, and why the parse never fails on a missing key.
 */
package com.brareno.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in member in one app: achievements and points, and the member's global and
 * among-friends rank (0 when unranked).
 */
public class MemberAppInfo {
	long achievedCount;
	long totalCount;
	long earnedPoint;
	/**
	 * The global rank out of totalRankers, for example 3 of 250.
	 */
	long ranking;
	long totalRankers;
	long friendRanking;

	public static MemberAppInfo fromJson(JSONObject o) throws JSONException {
		MemberAppInfo i = new MemberAppInfo();
		i.achievedCount = o.optLong("achievedCount");
		i.totalCount = o.optLong("totalCount");
		i.earnedPoint = o.optLong("earnedPoint");
		i.ranking = o.optLong("ranking");
		i.totalRankers = o.optLong("totalRankers");
		i.friendRanking = o.optLong("friendRanking");
		return i;
	}

	public long getAchievedCount() {
		return achievedCount;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public long getEarnedPoint() {
		return earnedPoint;
	}

	public long getRanking() {
		return ranking;
	}

	public long getTotalRankers() {
		return totalRankers;
	}

	public long getFriendRanking() {
		return friendRanking;
	}
}

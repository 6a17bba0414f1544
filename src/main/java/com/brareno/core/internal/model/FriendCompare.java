/*
 * Reads a friend comparison from one JSON object and exposes it through getters.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Achievement;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The logged-in member and a friend side by side in one app: both ranks (0 when unranked) among the
 * board's rankers, and the app's achievements in the same order, each list with that member's status.
 */
public class FriendCompare {
	long myRanking;
	long friendRanking;
	long totalRankers;
	List<Achievement> myAchievements;
	List<Achievement> friendAchievements;

	public static FriendCompare fromJson(JSONObject o) throws JSONException {
		FriendCompare c = new FriendCompare();
		// optLong reads a missing or non-numeric key as 0, which is the same value that marks an
		// unranked member.
		c.myRanking = o.optLong("myRanking");
		c.friendRanking = o.optLong("friendRanking");
		c.totalRankers = o.optLong("totalRankers");
		// Either achievement list is empty, never null, when its key is missing, because
		// JsonHelper.list treats a missing array as having no items.
		c.myAchievements = JsonHelper.list(o, "myAchievements", Achievement::fromJson);
		c.friendAchievements = JsonHelper.list(o, "friendAchievements", Achievement::fromJson);
		return c;
	}

	public long getMyRanking() {
		return myRanking;
	}

	public long getFriendRanking() {
		return friendRanking;
	}

	public long getTotalRankers() {
		return totalRankers;
	}

	public List<Achievement> getMyAchievements() {
		return myAchievements;
	}

	public List<Achievement> getFriendAchievements() {
		return friendAchievements;
	}
}

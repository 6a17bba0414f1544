/*
 * One ranking row: BasicMember's fields first, then the rank, the display score and the friend
 * flag. ranking is required because getLong throws when it is absent, so a row without a rank
 * makes Ranker.fromJson fail.
 */
package com.brareno.core.model;

import com.brareno.core.internal.model.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** One row of a leaderboard: the member, its rank and its score as the server formats it. */
public class Ranker extends BasicMember {
	long ranking;
	String scoreFmt;
	YN friendYn;

	public static Ranker fromJson(JSONObject o) throws JSONException {
		Ranker r = new Ranker();
		r.read(o);
		return r;
	}

	@Override
	protected void read(JSONObject o) throws JSONException {
		super.read(o);
		// Read after super.read, so a missing memberId fails the parse before the rank is even
		// looked at.
		ranking = o.getLong("ranking");
		scoreFmt = JsonHelper.str(o, "scoreFmt");
		friendYn = JsonHelper.yn(o, "friendYn");
	}

	public long getRanking() {
		return ranking;
	}

	public String getScoreFmt() {
		return scoreFmt;
	}

	public YN getFriendYn() {
		return friendYn;
	}
}

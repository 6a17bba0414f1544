/*
 * A full ranking answer, parsed in one pass. The board and the rankers page are required:
 * getJSONObject throws when either is missing. The other keys are optional. rankers.nextPageParam
 * gives the request for more rows of the same ranking.
 */
package com.brareno.core.model;

import com.brareno.core.internal.model.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ranking answer: the board, one page of rankers, the unit, the period and area it covers, and the
 * logged-in member's own rank and score (myRanking 0 when unranked).
 */
public class Scores {
	Leaderboard board;
	PagingList<Ranker> rankers;
	String unit;
	long myRanking;
	String myScoreFmt;
	long periodSrl;
	String countyName;

	public static Scores fromJson(JSONObject o) throws JSONException {
		Scores s = new Scores();
		s.board = Leaderboard.fromJson(o.getJSONObject("board"));
		s.rankers = PagingList.fromJson(o.getJSONObject("rankers"), Ranker::fromJson);
		// optString never returns null, so a missing unit reads as an empty string.
		s.unit = o.optString("unit");
		s.myRanking = o.optLong("myRanking");
		s.myScoreFmt = JsonHelper.str(o, "myScoreFmt");
		// A missing periodSrl becomes -1, the same "no period" value LeaderboardParam uses,
		// instead of optLong's usual 0.
		s.periodSrl = o.optLong("periodSrl", -1);
		s.countyName = JsonHelper.str(o, "countyName");
		return s;
	}

	public Leaderboard getBoard() {
		return board;
	}

	public PagingList<Ranker> getRankers() {
		return rankers;
	}

	public String getUnit() {
		return unit;
	}

	public long getMyRanking() {
		return myRanking;
	}

	public String getMyScoreFmt() {
		return myScoreFmt;
	}

	public long getPeriodSrl() {
		return periodSrl;
	}

	public String getCountyName() {
		return countyName;
	}
}

/*
 * The server's answer to PP.submitScore, which PPImpl hands to the delegate's onSubmitScore.
 * boardSrl is required; score and ranking fall back to 0 through optLong when absent.
 */
package com.brareno.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a score submission: the board, the member's best score in the board's default
 * period after the post, and the ranking it holds there.
 */
public class ScorePostResult {
	long boardSrl;
	long score;
	long ranking;

	public static ScorePostResult fromJson(JSONObject o) throws JSONException {
		ScorePostResult r = new ScorePostResult();
		r.boardSrl = o.getLong("boardSrl");
		r.score = o.optLong("score");
		r.ranking = o.optLong("ranking");
		return r;
	}

	public long getBoardSrl() {
		return boardSrl;
	}

	public long getScore() {
		return score;
	}

	public long getRanking() {
		return ranking;
	}
}

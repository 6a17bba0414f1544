/*
 * One event of a board, parsed together with its periods by fromJson. Leaderboard.getActiveEvent
 * calls isActiveAt on each event to find the limited-time event running now.
 */
package com.brareno.core.model;

import com.brareno.core.internal.model.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * A board's event: its ranking periods and, for a limited-time event, its start and end dates (both
 * null for the board's standing event).
 */
public class ScoreBoardEvent {
	Date startDate;
	Date endDate;
	List<ScoreBoardEventPeriod> period;

	public static ScoreBoardEvent fromJson(JSONObject o) throws JSONException {
		ScoreBoardEvent e = new ScoreBoardEvent();
		e.startDate = JsonHelper.date(o, "startDate");
		e.endDate = JsonHelper.date(o, "endDate");
		e.period = JsonHelper.list(o, "period", ScoreBoardEventPeriod::fromJson);
		return e;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public List<ScoreBoardEventPeriod> getPeriod() {
		return period;
	}

	/** A limited-time event whose date range holds the given time (both ends included). */
	boolean isActiveAt(long time) {
		// Both dates must be set, so a standing event is never active. With startDate at 1000 ms
		// and endDate at 2000 ms, times 1000 and 2000 are active and 2001 is not.
		return startDate != null && endDate != null && startDate.getTime() <= time && time <= endDate.getTime();
	}
}

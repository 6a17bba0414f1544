/*
 * Parses a board description together with its events and family boards; each list item is built
 * by its own fromJson through JsonHelper.list. getActiveEvent checks the parsed events against the
 * device clock, so its answer changes over time, while everything else stays as parsed.
 */
package com.brareno.core.model;

import com.brareno.core.internal.model.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A leaderboard as a ranking answer describes it: name, geo use, its events and the family boards
 * that share its tabs.
 */
public class Leaderboard {
	/** A sibling board shown as a tab of this one. */
	public static class FamilyBoard {
		long boardSrl;
		String boardName;

		public static FamilyBoard fromJson(JSONObject o) throws JSONException {
			FamilyBoard b = new FamilyBoard();
			// boardSrl is required: getLong throws when it is missing, which fails the whole board
			// parse.
			b.boardSrl = o.getLong("boardSrl");
			b.boardName = JsonHelper.str(o, "boardName");
			return b;
		}

		public long getBoardSrl() {
			return boardSrl;
		}

		public String getBoardName() {
			return boardName;
		}
	}

	String name;
	YN useGeoYn;
	List<ScoreBoardEvent> events;
	List<FamilyBoard> families;

	public static Leaderboard fromJson(JSONObject o) throws JSONException {
		Leaderboard b = new Leaderboard();
		b.name = JsonHelper.str(o, "name");
		b.useGeoYn = JsonHelper.yn(o, "useGeoYn");
		b.events = JsonHelper.list(o, "events", ScoreBoardEvent::fromJson);
		b.families = JsonHelper.list(o, "families", FamilyBoard::fromJson);
		return b;
	}

	public String getName() {
		return name;
	}

	public YN getUseGeoYn() {
		return useGeoYn;
	}

	public List<ScoreBoardEvent> getEvents() {
		return events;
	}

	public List<FamilyBoard> getFamilies() {
		return families;
	}

	/** The limited-time event running now, or null when none runs. */
	public ScoreBoardEvent getActiveEvent() {
		// Checks events in list order and returns the first one active now, so when two limited
		// events overlap, the one listed first wins. The standing event, whose dates are null,
		// never matches.
		long now = System.currentTimeMillis();
		for (ScoreBoardEvent e : events) {
			if (e.isActiveAt(now)) {
				return e;
			}
		}
		return null;
	}
}

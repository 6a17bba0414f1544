/*
 * One ranking period of an event, parsed by fromJson. periodSrl is required because getLong throws
 * when it is absent. isDefault treats a missing flag and an N flag alike as not the default.
 */
package com.brareno.core.model;

import com.brareno.core.internal.model.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** A ranking period of a board event (periodName e.g. "daily", "weekly", "total"). */
public class ScoreBoardEventPeriod {
	long periodSrl;
	String periodName;
	YN defaultYn;

	public static ScoreBoardEventPeriod fromJson(JSONObject o) throws JSONException {
		ScoreBoardEventPeriod p = new ScoreBoardEventPeriod();
		p.periodSrl = o.getLong("periodSrl");
		p.periodName = JsonHelper.str(o, "periodName");
		p.defaultYn = JsonHelper.yn(o, "defaultYn");
		return p;
	}

	public long getPeriodSrl() {
		return periodSrl;
	}

	public String getPeriodName() {
		return periodName;
	}

	/** The period shown when the board opens. */
	public boolean isDefault() {
		// Compares with Y, so a null defaultYn counts as not the default.
		return defaultYn == YN.Y;
	}
}

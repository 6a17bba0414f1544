/*
 * One board entry, parsed from JSON and passed between screens by Java serialization.
 * serialVersionUID is fixed so a serialized instance still reads back after compatible changes to
 * the class.
 */
package com.brareno.core.model;

import com.brareno.core.internal.model.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** An entry of an app's board list; travels in an Intent as "BOARD". */
public class LeaderboardMenu implements Serializable {
	private static final long serialVersionUID = 1L;

	long boardSrl;
	String menuName;
	YN useGeoYn;

	public static LeaderboardMenu fromJson(JSONObject o) throws JSONException {
		LeaderboardMenu m = new LeaderboardMenu();
		m.boardSrl = o.getLong("boardSrl");
		m.menuName = JsonHelper.str(o, "menuName");
		m.useGeoYn = JsonHelper.yn(o, "useGeoYn");
		return m;
	}

	public long getBoardSrl() {
		return boardSrl;
	}

	public String getMenuName() {
		return menuName;
	}

	public boolean isUseGeo() {
		// Compares with Y, so a null flag and an N flag both mean no geo ranking.
		return useGeoYn == YN.Y;
	}
}

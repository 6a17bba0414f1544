/*
 * A friend entry: BasicMember's id, nickname and image, plus a status text, the last app used,
 * login and message times, and an unread-message flag. read chains to BasicMember.read first.
 * setNewMsgYn is the only way a field changes after parsing.
 */
package com.brareno.core.model;

import com.brareno.core.internal.model.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class Friend extends BasicMember {
	/** How a member search matches its keyword. */
	public enum SearchMembersOption {
	}

	String feeling;
	String recentAppTitle;
	Date lastLoginDt;
	Date lastMsgDt;
	/**
	 * A YN flag; YN.getBoolean reads a null flag as N, so callers can test it without a null
	 * check.
	 */
	YN newMsgYn;

	public static Friend fromJson(JSONObject o) throws JSONException {
		Friend f = new Friend();
		f.read(o);
		return f;
	}

	@Override
	protected void read(JSONObject o) throws JSONException {
		super.read(o);
		feeling = JsonHelper.str(o, "feeling");
		recentAppTitle = JsonHelper.str(o, "recentAppTitle");
		lastLoginDt = JsonHelper.date(o, "lastLoginDt");
		lastMsgDt = JsonHelper.date(o, "lastMsgDt");
		newMsgYn = JsonHelper.yn(o, "newMsgYn");
	}

	public String getFeeling() {
		return feeling;
	}

	public String getRecentAppTitle() {
		return recentAppTitle;
	}

	/** Null when unknown. */
	public Date getLastLoginDt() {
		return lastLoginDt;
	}

	/**
	 * Like getLastLoginDt, this is parsed through JsonHelper.date and handed back as the stored
	 * Date object.
	 */
	public Date getLastMsgDt() {
		return lastMsgDt;
	}

	public YN getNewMsgYn() {
		return newMsgYn;
	}

	public void setNewMsgYn(YN newMsgYn) {
		this.newMsgYn = newMsgYn;
	}
}

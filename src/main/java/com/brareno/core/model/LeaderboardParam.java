/*
 * Collects ranking request options through setters and turns them into a request parameter map
 * with toMap. appId and boardSrl are always sent, as 0 when never set.
 */
package com.brareno.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Which ranking to ask for: app, board, optional period and optional area (a county code, or an
 * address the server resolves to one).
 */
public class LeaderboardParam {
	long appId;
	long boardSrl;
	/**
	 * -1 means no period. toMap sends period_srl only for values of 0 or more, so setPeriodSrl(-1)
	 * unsets it again.
	 */
	long periodSrl = -1;
	/**
	 * Boxed so that null can mean unset; once setCounty has been called, nothing sets it back to
	 * null.
	 */
	Integer county;
	String addr;

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public void setBoardSrl(long boardSrl) {
		this.boardSrl = boardSrl;
	}

	public void setPeriodSrl(long periodSrl) {
		this.periodSrl = periodSrl;
	}

	public void setCounty(int county) {
		this.county = county;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	/** Request parameters; unset period, county and address are left out. */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app_id", appId);
		map.put("board_srl", boardSrl);
		if (periodSrl >= 0) {
			map.put("period_srl", periodSrl);
		}
		if (county != null) {
			map.put("county", county);
		}
		if (addr != null) {
			map.put("addr", addr);
		}
		return map;
	}
}

/*
 * Parses a full scores JSON from a template in which only the second event's dates vary. Checks
 * the nested board, periods, families and ranker page. Also checks that getActiveEvent picks an
 * event only while its dates span the current time.
 */
package com.brareno.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class ScoresTest {
	/**
	 * One day in milliseconds, used to place the event dates around the current time.
	 */
	private static final long DAY = 86400000L;

	private static String json(long eventStart, long eventEnd) {
		// Uses single quotes, which the org.json parser accepts. The first event has periods but
		// no dates; the second has dates and an empty period list.
		return "{'unit':'pt','myRanking':3,'myScoreFmt':'1,200','periodSrl':7,'countyName':'Seoul',"
				+ "'board':{'name':'Sprint','useGeoYn':'Y',"
				+ " 'events':[{'period':[{'periodSrl':6,'periodName':'daily'},{'periodSrl':7,'periodName':'weekly','defaultYn':'Y'}]},"
				+ "  {'startDate':" + eventStart + ",'endDate':" + eventEnd + ",'period':[]}],"
				+ " 'families':[{'boardSrl':11,'boardName':'100m'},{'boardSrl':12,'boardName':'200m'}]},"
				+ "'rankers':{'total':41,'start':0,'list':[{'memberId':5,'nickname':'Ann','ranking':1,'scoreFmt':'2,000','friendYn':'Y'},"
				+ " {'memberId':9,'nickname':'Bo','profileImgUrl':'http://img/9','ranking':2,'scoreFmt':'1,500'}]}}";
	}

	@Test
	public void parsesBoardEventsFamiliesAndRankerPage() throws Exception {
		long now = System.currentTimeMillis();
		Scores s = Scores.fromJson(new JSONObject(json(now - DAY, now + DAY)));
		assertEquals(3, s.getMyRanking());
		assertEquals(7, s.getPeriodSrl());
		assertTrue(YN.getBoolean(s.getBoard().getUseGeoYn()));
		ScoreBoardEventPeriod weekly = s.getBoard().getEvents().get(0).getPeriod().get(1);
		assertEquals("weekly", weekly.getPeriodName());
		// Only the period carrying defaultYn Y counts as default; the daily period lacks the
		// field.
		assertTrue(weekly.isDefault() && !s.getBoard().getEvents().get(0).getPeriod().get(0).isDefault());
		assertEquals(12, s.getBoard().getFamilies().get(1).getBoardSrl());
		// The returned event is the dated one spanning now, as the same instance; the undated
		// first event is never chosen.
		assertSame(s.getBoard().getEvents().get(1), s.getBoard().getActiveEvent());
		Ranker first = s.getRankers().getList().get(0);
		// friendYn Y parses to YN.Y, while a missing friendYn gives YN.N and a missing
		// profileImgUrl gives null.
		assertEquals(YN.Y, first.getFriendYn());
		assertNull(first.getProfileImgUrl());
		assertEquals(YN.N, s.getRankers().getList().get(1).getFriendYn());
		// Two rankers read from start 0 give a next start of 2, with the total of 41 leaving more
		// pages.
		assertEquals(2L, s.getRankers().nextPageParam().toMap().get("start"));
	}

	@Test
	public void eventOutsideItsDatesIsNotActive() throws Exception {
		long now = System.currentTimeMillis();
		// An event that ended a day ago and one that starts tomorrow both leave no active event.
		assertNull(Scores.fromJson(new JSONObject(json(now - 3 * DAY, now - DAY))).getBoard().getActiveEvent());
		assertNull(Scores.fromJson(new JSONObject(json(now + DAY, now + 2 * DAY))).getBoard().getActiveEvent());
	}
}

/*
 * Checks that Messages.fromJson splits a flat list of timestamped messages into one DailyMessages
 * per local calendar day. Each message keeps its order and receive flag, and before is read back
 * as a time.
 */
package com.brareno.core.internal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MessagesTest {
	/**
	 * crtDt is epoch milliseconds, taken from a calendar in the default time zone.
	 */
	private static JSONObject msg(Calendar c, String text, boolean receive) throws Exception {
		return new JSONObject().put("messageContent", text).put("crtDt", c.getTimeInMillis()).put("receive", receive);
	}

	@Test
	public void messagesAreGroupedByLocalDay() throws Exception {
		// Two messages fall five minutes after and five minutes before one midnight, and one falls
		// a minute after the next midnight. Splitting by local day therefore gives groups of 2 and
		// 1, while 24-hour windows from the first message would put all three together.
		JSONArray list = new JSONArray()
				.put(msg(new GregorianCalendar(2026, 2, 1, 0, 5), "a", true))
				.put(msg(new GregorianCalendar(2026, 2, 1, 23, 55), "b", false))
				.put(msg(new GregorianCalendar(2026, 2, 2, 0, 1), "c", true));
		long before = new GregorianCalendar(2026, 2, 1, 0, 5).getTimeInMillis();
		Messages m = Messages.fromJson(new JSONObject().put("list", list).put("before", before));

		assertEquals(2, m.getMessages().size());
		DailyMessages first = m.getMessages().get(0);
		// A day's date is its local midnight.
		assertEquals(new GregorianCalendar(2026, 2, 1).getTime(), first.getDate());
		assertEquals(2, first.getList().size());
		assertTrue(first.getList().get(0).isReceive());
		assertFalse(first.getList().get(1).isReceive());
		assertEquals("c", m.getMessages().get(1).getList().get(0).getMessageContent());
		// before comes back as the same millisecond value that was sent.
		assertEquals(before, m.getBefore().getTime());
	}
}

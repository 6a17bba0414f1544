/*
 * Reads a conversation page and regroups its flat message list into DailyMessages, one for each
 * run of messages on the same local calendar day.
 */
package com.brareno.core.internal.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One page of a conversation. JSON: {"friendProfileImgUrl", "before", "list": [Message, oldest
 * first]}; the list is grouped here into days by the device's calendar. before is the cursor for the
 * next older page, null when no older message exists.
 */
public class Messages {
	String friendProfileImgUrl;
	Date before;
	List<DailyMessages> messages;

	public static Messages fromJson(JSONObject o) throws JSONException {
		Messages m = new Messages();
		m.friendProfileImgUrl = JsonHelper.str(o, "friendProfileImgUrl");
		m.before = JsonHelper.date(o, "before");
		m.messages = groupByDay(JsonHelper.list(o, "list", Message::fromJson));
		return m;
	}

	/** Consecutive messages of the same local day share one group. */
	static List<DailyMessages> groupByDay(List<Message> list) {
		List<DailyMessages> days = new ArrayList<DailyMessages>();
		DailyMessages day = null;
		// The device's default time zone decides where one day ends, so the same page can group
		// differently on devices in other zones.
		Calendar cal = Calendar.getInstance();
		for (Message msg : list) {
			// A message without a date is placed at epoch 0 instead of throwing.
			cal.setTime(msg.getCrtDt() != null ? msg.getCrtDt() : new Date(0));
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// Only the previous group is compared, so order matters: messages on days A, B, A give
			// three groups, not two. An empty list gives no groups.
			if (day == null || day.date.getTime() != cal.getTimeInMillis()) {
				day = new DailyMessages(cal.getTime());
				days.add(day);
			}
			day.list.add(msg);
		}
		return days;
	}

	public String getFriendProfileImgUrl() {
		return friendProfileImgUrl;
	}

	public Date getBefore() {
		return before;
	}

	public List<DailyMessages> getMessages() {
		return messages;
	}
}

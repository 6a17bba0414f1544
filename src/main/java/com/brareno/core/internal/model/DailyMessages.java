/*
 * Holds one day's group of messages. Messages.groupByDay fills it through the package-private
 * constructor and the list field.
 */
package com.brareno.core.internal.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The messages of one calendar day, oldest first; date is that day's local midnight. */
public class DailyMessages {
	final Date date;
	final List<Message> list = new ArrayList<Message>();

	DailyMessages(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	public List<Message> getList() {
		return list;
	}
}

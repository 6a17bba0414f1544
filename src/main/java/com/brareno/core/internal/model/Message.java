/*
 * Reads one conversation message from JSON; any field missing from the answer stays null or false.
 */
package com.brareno.core.internal.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/** One message of a conversation; receive is true when the friend sent it. */
public class Message {
	String messageContent;
	Date crtDt;
	String appTitle;
	boolean receive;

	public static Message fromJson(JSONObject o) throws JSONException {
		Message m = new Message();
		m.messageContent = JsonHelper.str(o, "messageContent");
		// crtDt is null when the answer lacks it, and Messages.groupByDay then files the message
		// under the local day of epoch 0.
		m.crtDt = JsonHelper.date(o, "crtDt");
		m.appTitle = JsonHelper.str(o, "appTitle");
		m.receive = o.optBoolean("receive");
		return m;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public Date getCrtDt() {
		return crtDt;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public boolean isReceive() {
		return receive;
	}
}

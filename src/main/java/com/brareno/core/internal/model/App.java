/*
 * Holds one app's data as the server answers it: fromJson fills every field from a JSON object,
 * and the getters only return them. The class is Serializable with a fixed serialVersionUID, so an
 * instance can be written whole and read back.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** A game on the platform: title, store links and which platform features it uses. */
public class App implements Serializable {
	private static final long serialVersionUID = 1L;

	long appId;
	String appTitle;
	String iconUrl;
	String shopUrl;
	String shortShopUrl;
	YN achievementYn;
	YN leaderboardYn;
	YN androidYn;

	public static App fromJson(JSONObject o) throws JSONException {
		App a = new App();
		// appId is the one required key: getLong throws JSONException when it is missing or not a
		// number. The other keys go through JsonHelper and fall back to null or N.
		a.appId = o.getLong("appId");
		a.appTitle = JsonHelper.str(o, "appTitle");
		a.iconUrl = JsonHelper.str(o, "iconUrl");
		a.shopUrl = JsonHelper.str(o, "shopUrl");
		a.shortShopUrl = JsonHelper.str(o, "shortShopUrl");
		a.achievementYn = JsonHelper.yn(o, "achievementYn");
		a.leaderboardYn = JsonHelper.yn(o, "leaderboardYn");
		a.androidYn = JsonHelper.yn(o, "androidYn");
		return a;
	}

	public long getAppId() {
		return appId;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getShopUrl() {
		return shopUrl;
	}

	public String getShortShopUrl() {
		return shortShopUrl;
	}

	public YN getAchievementYn() {
		return achievementYn;
	}

	public YN getLeaderboardYn() {
		return leaderboardYn;
	}

	public YN getAndroidYn() {
		return androidYn;
	}
}

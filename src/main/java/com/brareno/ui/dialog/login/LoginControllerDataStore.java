/*
 * Holds one process-wide list of apps, replaced by each saveMergedApps call and read by
 * getMergedApps; both methods are synchronized on the class.
 */
package com.brareno.ui.dialog.login;

import com.brareno.core.internal.model.App;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Keeps the apps a merge would join, from the merge-required answer until PPMemberMergeConfirm
 * shows them.
 */
public class LoginControllerDataStore {

	private static ArrayList<App> mergedApps;

	/**
	 * @param appsJson the "apps" error parameter: a JSON array of apps. Null or unreadable text
	 *            clears the list.
	 */
	public static synchronized void saveMergedApps(String appsJson) {
		// Cleared first, so null or unreadable input never leaves an earlier list behind. A
		// failure partway through the array leaves null rather than part of the list, and "[]"
		// gives an empty list.
		mergedApps = null;
		if (appsJson == null) {
			return;
		}
		try {
			JSONArray arr = new JSONArray(appsJson);
			ArrayList<App> apps = new ArrayList<App>();
			for (int i = 0; i < arr.length(); i++) {
				apps.add(App.fromJson(arr.getJSONObject(i)));
			}
			mergedApps = apps;
		} catch (JSONException e) {
			// unreadable: the list stays cleared
		}
	}

	public static synchronized ArrayList<App> getMergedApps() {
		// Returns the stored list itself, or null when none was saved.
		return mergedApps;
	}
}

/*
 * Static helpers shared across the core: building ordered parameter maps, matching the app id or
 * the device model against fixed values, clearing web view cookies, and closing streams without
 * throwing.
 */
package com.brareno.core.internal.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.brareno.core.PPConfig;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Util {

	/** Model names of the Galaxy S and Galaxy S2 families, whose status bars need extra margin. */
	static final List<String> GALAXY_S = Arrays.asList("GT-I9000", "SHW-M110S", "SGH-T959", "SCH-I500", "SPH-D700");
	static final List<String> GALAXY_S2 = Arrays.asList("GT-I9100", "SHW-M250S", "SHW-M250K", "SHW-M250L", "SGH-I777");

	/**
	 * Builds a parameter map from key, value pairs, keeping their order.
	 * 
	 * @throws IllegalArgumentException for an odd count or a key that is not a String
	 */
	public static Map<String, Object> newMap(Object... keyValues) {
		// Checked before any entry is added, so newMap("a", 1, "b") throws at once.
		if (keyValues.length % 2 != 0) {
			throw new IllegalArgumentException("key without value");
		}
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			if (!(keyValues[i] instanceof String)) {
				throw new IllegalArgumentException("key is not a String: " + keyValues[i]);
			}
			// A repeated key keeps its first position but takes the later value, so newMap("a", 1,
			// "a", 2) gives a=2.
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	public static boolean isOlympicEdition(PPConfig.ApiServer server, long appId) {
		// A null server matches no app; otherwise appId must equal the configured id exactly, and
		// isTapSonic below works the same way.
		return server != null && server.olympicAppId == appId;
	}

	public static boolean isTapSonic(PPConfig.ApiServer server, long appId) {
		return server != null && server.tapSonicAppId == appId;
	}

	public static boolean isGalaxyS() {
		// Build.MODEL must equal a list entry exactly, including case.
		return GALAXY_S.contains(Build.MODEL);
	}

	public static boolean isGalaxyS2() {
		return GALAXY_S2.contains(Build.MODEL);
	}

	/** Drops the web view's cookies, so an OAuth page starts without an earlier login. */
	@SuppressWarnings("deprecation")
	public static void clearCookies(Context ctx) {
		// CookieSyncManager.createInstance runs before CookieManager is used; both calls are
		// deprecated, which is why the warning is suppressed.
		CookieSyncManager.createInstance(ctx);
		CookieManager.getInstance().removeAllCookie();
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				// A failing close is swallowed, so a finally block such as UrlRequest's can close
				// the stream without hiding the exception already in flight.
				c.close();
			} catch (IOException e) {
				// nothing left to do with a stream that will not close
			}
		}
	}
}

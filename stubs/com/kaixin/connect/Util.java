/* Stand-in for the Kaixin001 Connect SDK's Util (com.kaixin.connect): clears the web sign-in cookies. */
package com.kaixin.connect;

import android.content.Context;
import android.webkit.CookieManager;

public class Util {
	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}
}

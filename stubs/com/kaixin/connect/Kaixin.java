/*
 * Stand-in for the Kaixin001 Connect SDK's Kaixin (com.kaixin.connect). It completes the OAuth round
 * locally, with no network: authorize grants the asked permissions at once with an access token the
 * stand-in makes, keeps it in its storage and answers onAuthComplete on the main thread; asking for
 * no permission answers onAuthError.
 */
package com.kaixin.connect;

import java.util.UUID;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kaixin.connect.exception.KaixinAuthError;
import com.kaixin.connect.listener.KaixinAuthListener;

public class Kaixin {
	private static final String STORAGE = "kaixin_connect";
	private static Kaixin instance;

	public static synchronized Kaixin getInstance() {
		if (instance == null)
			instance = new Kaixin();
		return instance;
	}

	public void clearStorage(Context context) {
		context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).edit().clear().commit();
	}

	public void authorize(Context context, final String[] permissions, final KaixinAuthListener listener) {
		final Bundle values = new Bundle();
		if (permissions != null && permissions.length > 0) {
			values.putString("access_token", "kx-" + UUID.randomUUID());
			values.putString("scope", TextUtils.join(" ", permissions));
			context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).edit()
					.putString("access_token", values.getString("access_token")).commit();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (values.containsKey("access_token"))
					listener.onAuthComplete(values);
				else
					listener.onAuthError(new KaixinAuthError("invalid_scope", "no permission asked"));
			}
		});
	}
}

/* Stand-in for the Kaixin001 Connect SDK's KaixinAuthListener: the answers of Kaixin.authorize. */
package com.kaixin.connect.listener;

import android.os.Bundle;

import com.kaixin.connect.exception.KaixinAuthError;

public interface KaixinAuthListener {
	void onAuthComplete(Bundle values);

	void onAuthError(KaixinAuthError error);
}

/* Stand-in for the Kaixin001 Connect SDK's KaixinAuthError: an OAuth error code and its description. */
package com.kaixin.connect.exception;

public class KaixinAuthError extends Exception {
	public KaixinAuthError(String error, String description) {
		super(error + ": " + description);
	}
}

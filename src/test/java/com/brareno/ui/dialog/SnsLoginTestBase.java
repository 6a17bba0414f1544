/*
 * Adds a login after ScreenTestBase's own setup, so every SNS login test starts with a logged-in
 * member.
 */
package com.brareno.ui.dialog;

import com.brareno.ui.activity.ScreenTestBase;

import org.junit.Before;

/** The SDK on the platform stand-in with player@example.com logged in. */
public abstract class SnsLoginTestBase extends ScreenTestBase {

	@Before
	public void logIn() throws Exception {
		login();
	}
}

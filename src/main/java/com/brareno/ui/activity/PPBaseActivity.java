/*
 * Gives every SDK activity a window without the system title bar.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of every SDK screen and dialog activity: they draw their own title bars.
 */
public class PPBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any setContentView, so subclasses set their content only after
		// calling super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}

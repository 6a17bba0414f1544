/*
 * Checks the message thread list. After login, the main screen is opened through
 * ScreenTestBase.open. Names and new-message badges are read from row views built straight from
 * the adapter. The second row is tapped and the intent it started for a result is inspected, then
 * back is pressed. The badge reads before and after the tap expect a visible badge to go once its
 * thread is opened.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.ui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** PPMessageMain lists the friends with threads, newest first, and opens a thread in PPMessageList. */
public class PPMessageMainTest extends ScreenTestBase {
	@Test
	public void listsThreadsAndOpensOne() throws Exception {
		login();
		PPMessageMain main = open(PPMessageMain.class, new Intent());
		ListView lv = (ListView) main.findViewById(R.id.pp_message_friends);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Joon", name(lv, 0));
		assertEquals("Mina", name(lv, 1));
		// Row 1 is expected to show its new-message badge before it is opened.
		assertEquals(View.VISIBLE, badge(lv, 1));

		click(lv, 1);
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		// The request code and both extras must match what PPMessageList is expected to receive
		// for the member on the tapped row.
		assertEquals(1123777, req.requestCode);
		assertEquals(PPMessageList.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(2L, req.intent.getLongExtra("MEMBER_ID", 0));
		assertEquals("Mina", req.intent.getStringExtra("MEMBER_NAME"));
		assertEquals(View.GONE, badge(lv, 1));

		main.onBackPressed(); // back to the dashboard with OK
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertTrue(main.isFinishing());
	}

	/**
	 * Asks the adapter for a fresh view of row pos rather than a laid-out child, so the read works
	 * before the ListView has drawn anything.
	 */
	static String name(ListView lv, int pos) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.pp_name)).getText().toString();
	}

	static int badge(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv).findViewById(R.id.pp_message_new).getVisibility();
	}
}

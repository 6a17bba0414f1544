/*
 * Checks the conversation screen with Mina. Five rows load: a date header first, then messages
 * with sender and source game. Sending appends rows and clears the input. Whitespace-only text
 * shows the send-error dialog. After the server is reset a send fails, and the failure dialog is
 * shown once loading ends.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.platform.PlatformServer;

/** The conversation with Mina grouped by day; a sent message comes back from the server; empty text warns. */
public class PPMessageListTest extends ScreenTestBase {
	@Test
	public void conversationByDaySendAndEmptyWarning() throws Exception {
		login();
		Intent i = new Intent().putExtra("MEMBER_ID", 2L).putExtra("MEMBER_NAME", "Mina");
		final PPMessageList act = Robolectric.buildActivity(PPMessageList.class, i).setup().get();
		await(() -> act.adapter.getCount() == 5);
		// The header follows the JVM's default time zone, so the test formats the same instant the
		// same way instead of hard-coding a date.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1700000000000L)), text(act, 0, R.id.pp_date));
		assertEquals("Race me tonight?", text(act, 1, R.id.pp_message));
		assertEquals("Mina", text(act, 1, R.id.pp_name));
		assertEquals("from Sprint 2012", text(act, 1, R.id.pp_from));
		assertEquals("Sure, 9 pm.", text(act, 2, R.id.pp_message));
		assertEquals("Good race!", text(act, 4, R.id.pp_message));

		act.sendMsg.setText("See you");
		act.sendBtn.performClick();
		// Sending adds two rows, five to seven, with the new message last at position 6.
		await(() -> act.adapter.getCount() == 7);
		assertEquals("See you", text(act, 6, R.id.pp_message));
		assertEquals("", act.sendMsg.getText().toString());

		// Whitespace-only text counts as empty and raises the send error.
		act.sendMsg.setText("   ");
		act.sendBtn.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(act.getString(R.string.pp_err_message_send),
				((TextView) d.findViewById(UIHelper.DIAG_MESSAGE_ID)).getText().toString());

		PlatformServer.reset(); // the session is gone: the send fails
		act.sendMsg.setText("Still there?");
		act.sendBtn.performClick();
		// Waits for the progress view to disappear, so the failed request has returned before the
		// dialog is read.
		await(() -> act.findViewById(R.id.pp_loading_progress).getVisibility() == View.GONE);
		assertEquals(act.getString(R.string.pp_err_message_fail), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(UIHelper.DIAG_MESSAGE_ID)).getText().toString());
	}

	static String text(PPMessageList act, int pos, int id) {
		// Inflates a fresh row for the position, so it reads the adapter's data rather than what
		// is on screen.
		View row = act.adapter.getView(pos, null, act.listView);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}

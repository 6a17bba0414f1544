/*
 * Runs the host game's side of the SDK end to end against a local platform server and prints what
 * a player would see instead of asserting. The game initialises PP and calls login, and the
 * example drives the screens that follow: it switches from sign-up to the login screen, types
 * credentials and hands each screen's result back to the login controller. Then it opens the
 * leaderboard list, picks the first board and prints its global ranking and the footer with the
 * player's rank. Robolectric does not start activities on its own, so next and giveResult do it by
 * hand.
 */
package com.brareno.ui;

import static com.brareno.ui.activity.ScreenTestBase.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.brareno.core.PPConfig;
import com.brareno.ui.widget.PPDialogEditItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.platform.PlatformServer;

/**
 * README example (not a test; `mvn -B -q test -Dtest=SdkExample`): the host game's part of the SDK
 * against the local platform stand-in: init PP, log in, open the leaderboard. Robolectric plays
 * Android (it starts the screens the SDK asks for) and the player (taps and types on them).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
	@Test
	public void run() throws Exception {
		// The game's part.
		PPConfig config = new PPConfig();
		config.serverUrl = PlatformServer.start();
		config.appId = 101;
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PP pp = PPImpl.getInstance();
		pp.init(game, config);
		// A device the platform does not know yet: its auto login opens a guest, then sign-up shows.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
		pp.login(game);

		// The player: "Log in" on the sign-up screen, then e-mail and password.
		Activity ctrl = next(game);
		System.out.println("auto login: " + pp.getMemberInfo().getNickname());
		Activity signup = next(ctrl);
		signup.findViewById(R.id.pp_diag_signup_loginBtn).performClick();
		// The sign-up screen finishes once Log in is tapped, and its result has to reach ctrl
		// before ctrl starts the login screen.
		giveResult(ctrl, signup);
		Activity login = next(ctrl);
		((PPDialogEditItem) login.findViewById(R.id.pp_diag_login_email)).getEdit().setText("player@example.com");
		((PPDialogEditItem) login.findViewById(R.id.pp_diag_login_pass)).getEdit().setText("pass1234");
		login.findViewById(R.id.pp_diag_btn_login).performClick();
		giveResult(ctrl, login);
		System.out.println("logged in: " + pp.getMemberInfo().getNickname());

		// The game opens the leaderboard; the player picks the first board.
		pp.openLeaderboard(game);
		// loaded waits for each screen's data before its views are read.
		Activity boards = loaded(next(game));
		ListView lv = (ListView) boards.findViewById(R.id.boardlist);
		System.out.println("boards: " + rows(lv));
		// performItemClick needs a row view; a freshly inflated row from the adapter is enough for
		// the item click listener.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Activity board = loaded(next(boards));
		// Waits until the global ranking has at least one row before printing it.
		await(() -> ((ListView) board.findViewById(R.id.pp_lb_rank_total_list)).getCount() > 0);
		System.out.println(lv.getItemAtPosition(0) + ", global ranking: " + rows((ListView) board.findViewById(R.id.pp_lb_rank_total_list)));
		// Joins every visible text in the footer and flattens newlines so the rank prints on one
		// line.
		System.out.println("my rank: " + String.join(" ", texts(board.findViewById(R.id.pp_title_screen_footer), new ArrayList<String>())).replace('\n', ' '));
	}

	/** Starts the activity that from asked for, as Android would. */
	private static Activity next(Activity from) throws Exception {
		android.content.Intent[] started = new android.content.Intent[1];
		// The assignment inside the condition keeps the intent from the successful poll, because
		// each getNextStartedActivity call takes the intent off the queue.
		await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		android.content.Intent i = started[0];
		// Builds the named class with the started intent so its extras reach onCreate, and runs
		// setup to bring it to the resumed state.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/** Waits until the screen closes and hands its result back to the caller. */
	private static void giveResult(Activity caller, Activity screen) throws Exception {
		await(screen::isFinishing);
		// receiveResult matches the intent the caller started, so passing the screen's own intent
		// routes the code and data to the caller's original request.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static Activity loaded(Activity a) throws Exception {
		// Waits until the switcher shows child 1, which this code treats as the loaded state.
		await(() -> ((ViewAnimator) a.findViewById(R.id.pp_loading_switcher)).getDisplayedChild() == 1);
		return a;
	}

	private static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(String.join(" ", texts(lv.getAdapter().getView(i, null, lv), new ArrayList<String>())));
		return rows;
	}

	private static List<String> texts(View v, List<String> out) {
		// Collects depth-first in child order; hidden or empty text views add nothing.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}
}

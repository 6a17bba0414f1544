/*
 * Exercises PPImpl's entry points against a local platform server. Opening achievements while
 * logged out starts the login screen instead. A leaderboard opens for a guest, with the board and
 * app ids passed as extras. listMembers delivers one result to the caller's callback and then to
 * the delegate. Each test re-initialises the singletons through init and clears the delegate
 * afterwards.
 */
package com.brareno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.ui.activity.PPLeaderBoard;
import com.brareno.ui.dialog.login.LoginController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stub.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PPImplTest {

	/**
	 * Points the SDK at a freshly started local server with app id 101, then logs out so every
	 * test starts as a guest whatever earlier tests did.
	 */
	private static PPConfig init() throws Exception {
		PPConfig config = new PPConfig();
		config.serverUrl = PlatformServer.start();
		config.appId = 101;
		PPImpl.getInstance().init(RuntimeEnvironment.getApplication(), config);
		PPCore.getInstance().logout();
		return config;
	}

	@After
	public void tearDown() {
		// PPImpl is a singleton shared across tests, so a delegate left here would receive
		// callbacks in later ones.
		PPImpl.getInstance().setDelegate(null);
	}

	@Test
	public void achievementsAskForLoginFirstWhileABoardOpensForGuests() throws Exception {
		init();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();

		PPImpl.getInstance().openAchievement(game);
		Intent login = shadowOf(game).getNextStartedActivity();
		assertEquals(LoginController.class.getName(), login.getComponent().getClassName());
		// The login intent carries an action code; the test only checks the value it expects.
		assertEquals(1122002, login.getIntExtra(LoginController.LOGIN_BUNDLE_KEY_ACTION, 0));

		PPImpl.getInstance().openLeaderboard(game, 5);
		Intent board = shadowOf(game).getNextStartedActivity();
		assertEquals(PPLeaderBoard.class.getName(), board.getComponent().getClassName());
		assertEquals(5, board.getLongExtra("BOARD_SRL", 0));
		// The app id is not an argument of the call; it comes from the config set in init.
		assertEquals(101, board.getLongExtra("APP_ID", 0));
	}

	@Test
	public void listMembersAnswersTheCallerThenTheDelegate() throws Exception {
		init();
		// Slot 0 holds the callback's result and slot 1 the delegate's; the arrays let the
		// anonymous classes write back.
		final Object[] got = new Object[2];
		PPImpl.getInstance().setDelegate(new PPDelegateImpl() {
			@Override
			public void onListMembers(List<MemberInfo> members) {
				got[1] = members;
			}
		});
		PPImpl.getInstance().listMembers(new long[] { 2 }, new ApiCallbackAdapter<List<MemberInfo>>() {
			@Override
			public void onSuccess(List<MemberInfo> result) {
				got[0] = result;
			}
		});
		// Polls up to 500 times, about five seconds, idling the main looper each time so posted
		// callbacks run; it stops once the delegate has answered, which the test expects to happen
		// after the caller.
		for (int i = 0; i < 500 && got[1] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		@SuppressWarnings("unchecked")
		List<MemberInfo> members = (List<MemberInfo>) got[0];
		assertEquals("Mina", members.get(0).getNickname());
		// assertSame requires both receivers to hold the very same list instance.
		assertSame(members, got[1]);
	}
}

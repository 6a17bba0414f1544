/*
 * Drives CustomUnityPlayerActivity through Robolectric's ActivityController. The checks read the
 * player view's status text and the messages collected in UnityPlayer.MESSAGES, covering lifecycle
 * forwarding, Back handling and the IAP bridge. setUp clears the static MESSAGES list before
 * building each activity, so message indices start at 0. tearDown calls setPaid(false), which
 * resets IAPActivity's static paid flag and empties its shared item map, so one test's purchases
 * cannot leak into the next.
 */
package com.zalvenix.London2012;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.feelingk.iap.IAPActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomUnityPlayerActivityTest {
	private ActivityController<CustomUnityPlayerActivity> controller;

	@Before
	public void setUp() {
		UnityPlayer.MESSAGES.clear();
		controller = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
	}

	@After
	public void tearDown() {
		IAPActivity.setPaid(false);
	}

	private String shown() {
		// The player is the first child of the content frame; its text holds the state, focus,
		// orientation and last-key lines that the assertions search.
		return ((UnityPlayer) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void playerGetsLifecycleFocusConfigurationAndKeysAndBackDoesNothing() {
		CustomUnityPlayerActivity activity = controller.get();
		assertSame(activity, CustomUnityPlayerActivity._instance);
		assertTrue(shown().contains("state: running"));
		controller.windowFocusChanged(true);
		Configuration land = new Configuration(activity.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(land);
		// Getting the same instance back after the landscape change shows the activity handles the
		// change itself instead of being recreated.
		assertSame(activity, controller.get());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// "last key: 4 up" is KEYCODE_BACK recorded on its up event; together with isFinishing
		// being false, it shows that neither the key events nor onBackPressed closed the activity.
		// The shown() text doubles as the failure message.
		assertTrue(shown(), shown().contains("focus: true\norientation: landscape\nlast key: 4 up"));
		controller.pause();
		assertTrue(shown().contains("state: paused"));
		controller.stop().destroy();
		assertTrue(shown().contains("state: quit"));
	}

	@Test
	public void purchaseBridgeSendsStoreAnswersToTheUnityObject() {
		CustomUnityPlayerActivity activity = controller.get();
		activity.initIAP("Shop", "OA001", "127.0.0.1", 9000);
		// While unpaid, the expected messages are OnItemQueryComplete with the BP data cut before
		// its first '}' ("ab}cd" becomes "ab"), then OnDlgPurchaseCancel; the auth that follows
		// reports count 0, an empty date and a null token.
		activity._popPurchaseDlg("p1", "pp1", "Gold", "t1", "ab}cd");
		activity._sendItemAuth("p1");
		IAPActivity.setPaid(true);
		activity._popPurchaseDlg("p1", "pp1", "", "t2", "{x}");
		activity._sendItemAuth("p1");
		activity._sendItemUse("p1");
		// After one paid purchase and one use, the toast ends in 0, the count left once the only
		// item is used.
		assertEquals("p1 : p1 : 0", ShadowToast.getTextOfLatestToast());
		activity.mClientListener.onError(3, 12);
		assertEquals("[Shop.OnItemQueryComplete(ab), Shop.OnDlgPurchaseCancel(), Shop.OnItemAuthInfo(p1,0,,null), "
				+ "Shop.OnItemQueryComplete({x), Shop.OnItemPurchaseComplete(p1$pp1${x$t2)]",
				UnityPlayer.MESSAGES.subList(0, 5).toString());
		// The auth after the paid purchase reports count 1, an eight-digit expiry date and a
		// 36-character UUID token; a pattern is used because the date and token vary from run to
		// run.
		assertTrue(UnityPlayer.MESSAGES.get(5).matches("Shop\\.OnItemAuthInfo\\(p1,1,\\d{8},[-0-9a-f]{36}\\)"));
		assertEquals("Shop.OnError(3,12)", UnityPlayer.MESSAGES.get(6));
		// The earlier use removed the only item, so the whole-account query finds nothing: the
		// toast is empty and MESSAGES stays at 7.
		activity.initIAP("Shop", "OA001", "null", 0);
		activity._sendItemWholeAuth();
		assertEquals("", ShadowToast.getTextOfLatestToast());
		assertEquals(7, UnityPlayer.MESSAGES.size());
	}
}

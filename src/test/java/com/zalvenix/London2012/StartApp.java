/*
 * Resolves the app's launcher activity from the manifest as the launcher would, then brings it up
 * with window focus. If that activity is CustomUnityPlayerActivity, the run plays a whole-auth,
 * purchase, item-auth and item-use sequence against IAPActivity's local store account. It then
 * presses Back, pauses and destroys the activity, printing the player's text before and after, the
 * toasts and every message sent to Unity. Output goes to stdout only; nothing is asserted.
 */
package com.zalvenix.London2012;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command of the README (not a test: surefire runs it only when named with -Dtest):
 * starts the app's launcher activity as Android would, under Robolectric with the stand-ins, plays
 * the game's side of the T-store bridge and prints what the player shows and the messages the game
 * receives.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		// Restricting the intent to this package makes resolveActivity pick the app's own
		// MAIN/LAUNCHER activity.
		ResolveInfo ri = ctx.getPackageManager().resolveActivity(main, 0);
		System.out.println("launcher: " + ri.activityInfo.name);
		// Naming the resolved class explicitly means the activity receives the same launch intent
		// Android would deliver.
		main.setClassName(ctx, ri.activityInfo.name);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(ri.activityInfo.name).asSubclass(Activity.class), main).setup().windowFocusChanged(true);
		Activity activity = controller.get();
		show(activity);
		// Only the game activity has the purchase bridge; for any other launcher the run goes
		// straight to the Back press.
		if (activity instanceof CustomUnityPlayerActivity) {
			CustomUnityPlayerActivity game = (CustomUnityPlayerActivity) activity;
			System.out.println("game: initIAP, whole auth, purchase, item auth, item use");
			game.initIAP("IAPManager", "OA00012345", "127.0.0.1", 9000);
			// Runs before any purchase, so the toast printed next shows what an empty store
			// account gives.
			game._sendItemWholeAuth();
			System.out.println("toast: [" + ShadowToast.getTextOfLatestToast() + "]");
			game._popPurchaseDlg("0000012345", "PP-1", "Gold 100", "TID-1", "{\"bp\":\"gold\"}");
			game._sendItemAuth("0000012345");
			game._sendItemUse("0000012345");
			System.out.println("toast: [" + ShadowToast.getTextOfLatestToast() + "]");
		}
		// Sends down and then up, as a real key press would; the printed isFinishing value shows
		// whether Back closed the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		System.out.println("after Back, finishing: " + activity.isFinishing());
		controller.pause();
		show(activity);
		controller.stop().destroy();
		System.out.println("messages the game received:");
		for (String m : UnityPlayer.MESSAGES)
			System.out.println("  " + m);
	}

	private static void show(Activity activity) {
		// Takes the first child of the content frame to be a TextView and indents every line of
		// its text by two spaces under the heading.
		TextView player = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("player shows:\n  " + player.getText().toString().replace("\n", "\n  "));
	}
}

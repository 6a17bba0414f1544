/*
 * Gives every screen test the same start. PlatformServer is started and reset, the SDK is
 * initialised for app 101 and logged out, and any delegate left by an earlier test is cleared.
 * Subclasses chain the helpers: login, open a screen and wait for its data, then read what it
 * started with next or tap rows with click. Server answers are posted to the main looper, so every
 * wait goes through await, which keeps advancing that looper.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.platform.PlatformServer;

/** Shared set-up of the screens' tests: the SDK on the platform stand-in (app 101), logged out. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class ScreenTestBase {
	@Before
	public void initSdk() throws Exception {
		PlatformServer.start();
		// reset follows start so each test begins from the server's same data, whatever an earlier
		// test changed.
		PlatformServer.reset();
		PPConfig config = new PPConfig();
		config.appId = 101;
		PPImpl.getInstance().init(RuntimeEnvironment.getApplication(), config);
		PPCore.getInstance().logout();
		PPImpl.getInstance().setDelegate(null);
	}

	protected void login() throws Exception {
		// A one-element array lets the callback hand the member out; await polls it until the
		// login answer has arrived.
		final Member[] m = new Member[1];
		PPCore.getInstance().login(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member result) {
				m[0] = result;
			}
		}, "player@example.com", "pass1234", false, "1");
		await(() -> m[0] != null);
	}

	/** Runs the main looper until cond holds (server answers arrive there). */
	public static void await(Callable<Boolean> cond) throws Exception {
		// Gives up after 20 seconds of wall time; each pass advances the main looper by 100 ms,
		// then sleeps 10 ms so background threads can post their answers.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Starts the screen and waits until its data is shown. */
	protected static <T extends Activity> T open(Class<T> cls, Intent i) throws Exception {
		final T act = Robolectric.buildActivity(cls, i).setup().get();
		// The switcher shows child 1 only once the screen's data is in, so this returns a screen
		// ready for checks.
		await(() -> ((ViewAnimator) act.findViewById(R.id.pp_loading_switcher)).getDisplayedChild() == 1);
		return act;
	}

	static Intent next(Activity act) {
		return shadowOf(act).getNextStartedActivity();
	}

	static void click(ListView lv, int pos) {
		// Clicks with a freshly built row view, so it works even before the list has laid out its
		// children.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
	}
}

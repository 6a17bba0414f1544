package com.brareno.ui.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.platform.PlatformServer;

/** The SDK on the platform stand-in with player@example.com logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class SnsLoginTestBase {

	@Before
	public void logIn() throws Exception {
		PlatformServer.start();
		PlatformServer.reset();
		PPConfig config = new PPConfig();
		config.appId = 101;
		PPImpl.getInstance().init(RuntimeEnvironment.getApplication(), config);
		final Member[] m = new Member[1];
		PPCore.getInstance().login(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member result) {
				m[0] = result;
			}
		}, "player@example.com", "pass1234", false, "1");
		await(() -> m[0] != null);
	}

	public static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}
}

/*
 * Drives PPCore against the stub PlatformServer, restarted before each test. Covers login, token
 * expiry, HTTP failures, composite requests and suppression of duplicate calls. Callbacks arrive
 * asynchronously, so Result records whichever callback fired, and await sleeps in short steps
 * while idling the Robolectric main looper so posted callbacks can run. setUp logs out after init
 * so every test starts without a session, and login is the shared step that opens one.
 */
package com.brareno.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.model.FriendInfo;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Friend;
import com.brareno.core.model.Member;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.SnsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stub.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PPCoreTest {
	PPCore core;

	/** Keeps what a call ended with. */
	static class Result<T> extends ApiCallbackAdapter<T> {
		T value;
		Throwable error;
		/**
		 * done is set only by the success and error callbacks; alreadyRunning alone does not end a
		 * call.
		 */
		boolean done, alreadyRunning;

		@Override
		public void onSuccess(T result) {
			value = result;
			done = true;
		}

		@Override
		public void onError(Throwable e) {
			error = e;
			done = true;
		}

		@Override
		public void onAlreadyRunning() {
			alreadyRunning = true;
		}

		Result<T> await() throws InterruptedException {
			// Polls up to 500 times at 10 ms each, about 5 seconds, before failing with "no
			// answer".
			for (int i = 0; i < 500 && !done; i++) {
				Thread.sleep(10);
				// Without idling, callbacks posted to Robolectric's paused main looper would stay
				// queued and done would never become true.
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue("no answer", done);
			return this;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Clears the stub's state, including any token it issued; anExpiredTokenEndsTheSession
		// relies on the same call.
		PlatformServer.reset();
		PPConfig config = new PPConfig();
		// start returns the URL the stub listens on, which becomes the API base URL.
		config.serverUrl = PlatformServer.start();
		config.appId = 101;
		core = PPCore.getInstance();
		core.init(RuntimeEnvironment.getApplication(), config);
		// PPCore is a singleton, so this clears any session left over from an earlier test.
		core.logout();
	}

	private void login() throws Exception {
		Result<Member> r = new Result<Member>();
		core.login(r, "player@example.com", "pass1234", false, "1.0");
		r.await();
		// The stub answers member id 1 for the known account and password.
		assertEquals(1L, r.value.getMemberId());
	}

	@Test
	public void loginOpensTheSessionAndAWrongPasswordMapsToItsErrorCode() throws Exception {
		Result<Member> bad = new Result<Member>();
		core.login(bad, "player@example.com", "wrong", false, "1.0");
		// A wrong password fails with an ApiFailException whose resultCode is API_ERR_AUTH_MEMBER,
		// and no session opens.
		assertEquals(ErrorCode.API_ERR_AUTH_MEMBER, ((ApiFailException) bad.await().error).resultCode);
		assertEquals(false, core.isLoggedIn());

		login();
		assertTrue(core.isLoggedIn());
		assertEquals(1L, core.getMemerId());
		assertEquals("Seoul", core.getAreaName());
		// The login answer marks TWT as connected and FB as not; registering an FB token then
		// flips FB.
		assertTrue(core.isSnsConnected(SnsService.TWT));
		assertEquals(false, core.isSnsConnected(SnsService.FB));

		Result<Boolean> reg = new Result<Boolean>();
		core.registerSnsToken(reg, SnsServiceToken.getChineseSNSToken(SnsService.FB, "fb-token", ""));
		assertEquals(Boolean.TRUE, reg.await().value);
		assertTrue(core.isSnsConnected(SnsService.FB));
	}

	@Test
	public void anExpiredTokenEndsTheSession() throws Exception {
		login();
		// Resetting mid-session makes the stub forget the issued token, so the next authenticated
		// call sees it as expired.
		PlatformServer.reset();
		Result<PagingList<Friend>> r = new Result<PagingList<Friend>>();
		core.listFriends(r, new PagingParam(0));
		assertTrue(r.await().error instanceof TokenExpiredException);
		assertEquals(false, core.isLoggedIn());
		// The session ends, but isIntentionalLogout stays false for an expiry.
		assertEquals(false, core.isIntentionalLogout());
	}

	@Test
	public void httpStatusOtherThan200BecomesRequestFailException() throws Exception {
		Result<SnsServiceToken> r = new Result<SnsServiceToken>();
		// Wrong credentials make the stub answer HTTP 401, which is surfaced as a
		// RequestFailException carrying the status line.
		AsyncTask<?, Integer, ?> task = core.getTwitterToken(r, "player_twt", "wrong");
		r.await();
		assertEquals(401, ((RequestFailException) r.error).statusLine.getStatusCode());
		// The task has already finished by the time its error callback has run.
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
	}

	/**
	 * One composite GET with a friend item and a product item whose id 999 the stub does not know.
	 */
	private CompositeUrlRequest friendAndMissingProduct() {
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		req.addReqItem(new CompositeReqItem("frnd", RequestFactory.FRND_INFO, Util.newMap("frnd_id", 2L)));
		req.addReqItem(new CompositeReqItem("product", RequestFactory.GET_PRODUCT, Util.newMap("app_id", 101L,
				"product_id", 999L)));
		return req;
	}

	@Test
	public void compositeItemsAnswerByIdAndOneFailureFailsAllOnlyWhenAsked() throws Exception {
		login();
		Result<Map<String, CompositeRespItem>> r = new Result<Map<String, CompositeRespItem>>();
		core.executeCompositeReq(r, friendAndMissingProduct(), null);
		Map<String, CompositeRespItem> items = r.await().value;
		// By default, each item answers under its own id, and the failing product item just has a
		// null result object.
		assertEquals("Mina", ((FriendInfo) items.get("frnd").getResultObject()).getFriend().getNickname());
		assertEquals(null, items.get("product").getResultObject());

		CompositeUrlRequest all = friendAndMissingProduct();
		// With all-must-succeed set, the product failure fails the whole call with that item's
		// error code.
		all.setShouldAllRequestSuccess(true);
		Result<Map<String, CompositeRespItem>> failed = new Result<Map<String, CompositeRespItem>>();
		core.executeCompositeReq(failed, all, null);
		assertEquals(ErrorCode.API_ERR_NOT_EXIST_PRODUCT, ((ApiFailException) failed.await().error).resultCode);
	}

	@Test
	public void theSameCallWhileRunningIsNotSentTwice() throws Exception {
		login();
		Result<Boolean> first = new Result<Boolean>(), second = new Result<Boolean>(), other = new Result<Boolean>();
		AsyncTask<?, Integer, ?> task = core.sendMessage(first, 2L, "hi");
		// An identical call made while the first still runs returns the same task and gets
		// onAlreadyRunning instead of a second send.
		assertSame(task, core.sendMessage(second, 2L, "hi"));
		// A different text counts as a different call, so it is sent.
		core.sendMessage(other, 2L, "bye");
		assertTrue(second.alreadyRunning);
		assertEquals(Boolean.TRUE, first.await().value);
		assertEquals(Boolean.TRUE, other.await().value);
		// The suppressed duplicate never receives onSuccess or onError.
		assertEquals(false, second.done);
	}
}

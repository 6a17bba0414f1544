/*
 * Central singleton of the SDK: public methods turn their arguments into a parameter map, wrap it
 * with a RequestFactory entry in a UrlRequest and pass it to execute, which refuses duplicates by
 * request key and starts an ApiTask. The task runs the request off the main thread with the config
 * and the token current at that moment, then removes itself from the running map, ends the session
 * on TokenExpiredException and reports to the callback. Session state changes under the instance
 * lock, while volatile fields let any thread read it. init should come first, since autoLogin
 * reads the stored context.
 */
package com.brareno.core.internal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.FriendCompare;
import com.brareno.core.internal.model.FriendRequestResult;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Messages;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.UrlRequest;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.BasicMember;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.Member;
import com.brareno.core.model.PPUser;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.ProductBase;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK core: keeps the session (token, login member, SNS connections, area name) and runs every
 * API call as an AsyncTask whose callbacks come on the main thread. A call identical to one still
 * running is not sent again; its callback gets onAlreadyRunning and the running task is returned.
 */
public class PPCore {
	/**
	 * Created lazily by getInstance and never replaced.
	 */
	private static PPCore instance;

	/**
	 * Bound to the main looper, so whatever is posted through getHandler runs on the main thread;
	 * ImageGetter relies on this.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Maps a request key to its unfinished task; guarded by this object's lock, filled by execute
	 * and emptied by finished.
	 */
	private final Map<String, ApiTask<?, ?>> running = new HashMap<String, ApiTask<?, ?>>();
	/**
	 * Each value is {token, tokenSecret}; an EnumMap is not thread-safe, so every access holds the
	 * lock.
	 */
	private final Map<SnsService, String[]> snsConnections = new EnumMap<SnsService, String[]>(SnsService.class);
	private Context ctx;
	/**
	 * A default PPConfig until init stores the caller's.
	 */
	private PPConfig config = new PPConfig();
	/**
	 * Volatile because worker threads read the token in doInBackground while the main thread sets
	 * or clears it.
	 */
	private volatile String token;
	private volatile Member loginMember;
	private volatile String areaName;
	/**
	 * True only after logout; setSession and an automatic end of the session set it back to false.
	 */
	private volatile boolean intentionalLogout;
	private volatile boolean adultAuthRequired;

	/**
	 * Synchronized, so two threads asking at once never create two instances.
	 */
	public static synchronized PPCore getInstance() {
		if (instance == null) {
			instance = new PPCore();
		}
		return instance;
	}

	/**
	 * Compares enum ordinals: with logLevel INFO, DEBUG gives -1 and is not logged, while INFO
	 * gives 0 and is.
	 */
	public static boolean isLoggable(LogLevel level) {
		return level.compareTo(getInstance().config.logLevel) >= 0;
	}

	public void init(Context ctx, PPConfig config) {
		// Keeps the application context when there is one, so the singleton does not hold on to an
		// Activity passed in.
		this.ctx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		this.config = config;
	}

	public Context getCtx() {
		return ctx;
	}

	public PPConfig getConfig() {
		return config;
	}

	/** Posts to the main thread. */
	public Handler getHandler() {
		return handler;
	}

	// ---- session

	/**
	 * Opens the session from a login answer {"token", "member", "areaName", "snsConnections":
	 * [{"snsCd", "token", "tokenSecret"}], "adultAuthRequired"} and returns the member.
	 */
	public synchronized Member setSession(JSONObject o) throws JSONException {
		// The member is parsed first, so a malformed "member" object throws before any session
		// field changes.
		Member member = Member.fromJson(o.getJSONObject("member"));
		token = o.getString("token");
		// isNull is true for a missing key as well as for JSON null, so both give a null areaName.
		areaName = o.isNull("areaName") ? null : o.getString("areaName");
		// Old connections are dropped so the answer's list replaces them rather than adding to
		// them.
		snsConnections.clear();
		JSONArray sns = o.optJSONArray("snsConnections");
		// A missing array skips the loop entirely and leaves the session without connections.
		for (int i = 0; sns != null && i < sns.length(); i++) {
			JSONObject s = sns.getJSONObject(i);
			// An snsCd that names no SnsService makes valueOf throw IllegalArgumentException; a
			// missing tokenSecret is stored as an empty string.
			snsConnections.put(SnsService.valueOf(s.getString("snsCd")),
					new String[] { s.getString("token"), s.optString("tokenSecret") });
		}
		adultAuthRequired = o.optBoolean("adultAuthRequired");
		// The member goes in after the token, so from a logged-out state isLoggedIn turns true
		// only once the whole answer has been read.
		loginMember = member;
		intentionalLogout = false;
		return member;
	}

	/**
	 * Takes an auto login answer: a session, or {"firstRun": true, "member"} when the device's member
	 * has not run this app yet; that member is kept without a session until its password is confirmed.
	 */
	public synchronized Member setAutoLogin(JSONObject o) throws JSONException {
		// A missing firstRun reads as false, and the answer is treated as an ordinary session.
		if (!o.optBoolean("firstRun")) {
			return setSession(o);
		}
		// The old session is ended first, so the token is null and isLoggedIn stays false while
		// getLoginMember already returns the first-run member.
		endSession(false);
		loginMember = Member.fromJson(o.getJSONObject("member"));
		return loginMember;
	}

	/** Ends the session on the user's request. */
	public void logout() {
		// Only this path marks the logout as intentional.
		endSession(true);
	}

	/**
	 * Shares the lock with setSession, so an ending never interleaves with an opening half way
	 * through.
	 */
	private synchronized void endSession(boolean intentional) {
		token = null;
		loginMember = null;
		areaName = null;
		snsConnections.clear();
		intentionalLogout = intentional;
	}

	public boolean isLoggedIn() {
		// Both parts are needed: after a first-run auto login the member is known but there is no
		// token.
		return token != null && loginMember != null;
	}

	public Member getLoginMember() {
		return loginMember;
	}

	public long getMemerId() {
		// Reads the volatile field once, so the null check and getMemberId see the same member; -1
		// means none.
		Member m = loginMember;
		return m == null ? -1 : m.getMemberId();
	}

	public String getAreaName() {
		return areaName;
	}

	public boolean isIntentionalLogout() {
		return intentionalLogout;
	}

	/** Whether the app needs an adult approval the login member lacks. */
	public boolean isAdultAuthRequired() {
		return adultAuthRequired;
	}

	public boolean isShowNotice() {
		return config.optionalConfig.showNotice;
	}

	public boolean isUsingChineseSNS() {
		return config.targetCountry == PPConfig.Country.CHINA;
	}

	public synchronized boolean isSnsConnected(SnsService svc) {
		return snsConnections.containsKey(svc);
	}

	public synchronized void setSnsConnectionInfo(SnsService svc, String token, String tokenSecret) {
		snsConnections.put(svc, new String[] { token, tokenSecret });
	}

	// ---- running calls

	class ApiTask<T, P> extends AsyncTask<UrlRequest<T, P>, Integer, T> {
		final ApiCallbackAdapter<T> callback;
		final String key;
		Throwable error;

		ApiTask(ApiCallbackAdapter<T> callback, String key) {
			this.callback = callback;
			this.key = key;
		}

		@Override
		protected void onPreExecute() {
			callback.onPrepare();
		}

		@Override
		protected T doInBackground(UrlRequest<T, P>... req) {
			try {
				// Reads token when the task actually runs, not when it was created; any Throwable
				// is kept in error so it reaches the callback instead of ending the worker.
				return req[0].execute(config, token);
			} catch (Throwable e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(T result) {
			// Leaving the running map before the callback lets the callback start the same call
			// again without getting onAlreadyRunning.
			finished(this);
			// The session ends before onError, so the callback already sees isLoggedIn as false.
			if (error instanceof TokenExpiredException) {
				// the server no longer knows the token: the member has to log in again
				endSession(false);
			}
			if (error != null) {
				callback.onError(error);
			} else {
				callback.onSuccess(result);
			}
		}

		@Override
		protected void onCancelled() {
			finished(this);
			callback.onError(new TaskCanceledException("request canceled"));
		}
	}

	private synchronized void finished(ApiTask<?, ?> task) {
		// Removes the entry only while it still maps to this very task, so a task never drops
		// another one stored under its key.
		if (running.get(task.key) == task) {
			running.remove(task.key);
		}
	}

	/** Runs req unless the same call is running; call on the main thread. */
	@SuppressWarnings("unchecked")
	public <T, P> AsyncTask<UrlRequest<T, P>, Integer, T> execute(ApiCallbackAdapter<T> callback, UrlRequest<T, P> req) {
		// The key decides what counts as the same call; lookup and insert share one lock, so two
		// identical calls at once never both start.
		String key = req.getKey();
		ApiTask<T, P> task;
		synchronized (this) {
			ApiTask<T, P> current = (ApiTask<T, P>) running.get(key);
			if (current != null) {
				// The second callback is not attached to the running task, so it gets
				// onAlreadyRunning and nothing else; only the first callback hears the result.
				callback.onAlreadyRunning();
				return current;
			}
			task = new ApiTask<T, P>(callback, key);
			running.put(key, task);
		}
		// The thread pool executor lets calls run in parallel; AsyncTask runs onPreExecute right
		// here, so onPrepare has been called by the time execute returns.
		return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
	}

	/**
	 * Shortcut for the calls whose parameter map holds Object values.
	 */
	private <T> AsyncTask<UrlRequest<T, Object>, Integer, T> call(ApiCallbackAdapter<T> callback, RequestFactory api,
			Map<String, Object> params) {
		return execute(callback, new UrlRequest<T, Object>(api, params));
	}

	private static Map<String, Object> paged(PagingParam paging, Object... keyValues) {
		// Paging entries are added after the named pairs, so on an equal key the paging value
		// wins.
		Map<String, Object> params = Util.newMap(keyValues);
		params.putAll(paging.toMap());
		return params;
	}

	/**
	 * Sends the items of req in one call; commonParams (may be null) go to every item that does not
	 * set them itself.
	 */
	public AsyncTask<UrlRequest<Map<String, CompositeRespItem>, Object>, Integer, Map<String, CompositeRespItem>> executeCompositeReq(
			ApiCallbackAdapter<Map<String, CompositeRespItem>> callback, CompositeUrlRequest req, Map<String, Object> commonParams) {
		// A parameter merge that fails throws IllegalArgumentException to the caller before any
		// task exists or any callback is called.
		try {
			req.prepare(commonParams);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return execute(callback, req);
	}

	// ---- members and login

	public AsyncTask<UrlRequest<Member, Object>, Integer, Member> login(ApiCallbackAdapter<Member> callback, String email,
			String passwd, boolean merge, String sdkVersion) {
		return call(callback, RequestFactory.LOGIN, Util.newMap("email", email, "passwd", passwd, "merge", merge,
				"sdk_version", sdkVersion));
	}

	/** Logs in without screens by this device's id (Settings.Secure.ANDROID_ID). */
	public AsyncTask<UrlRequest<Member, Object>, Integer, Member> autoLogin(ApiCallbackAdapter<Member> callback,
			String sdkVersion) {
		// Reads the device id through the context stored by init, so init must have run.
		return call(callback, RequestFactory.AUTO_LOGIN, Util.newMap("device_id",
				Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID), "sdk_version", sdkVersion));
	}

	public AsyncTask<UrlRequest<RegisterResult, Object>, Integer, RegisterResult> register(
			ApiCallbackAdapter<RegisterResult> callback, String email, String nickname, String passwd) {
		return call(callback, RequestFactory.REGISTER, Util.newMap("email", email, "nickname", nickname, "passwd", passwd));
	}

	/** Logs in (or registers) with an SNS account's token. */
	public AsyncTask<UrlRequest<RegisterResult, Object>, Integer, RegisterResult> externLogin(
			ApiCallbackAdapter<RegisterResult> callback, String snsCd, String snsToken, String snsTokenSecret, boolean merge) {
		return call(callback, RequestFactory.EXTERN_LOGIN, Util.newMap("sns_cd", snsCd, "token", snsToken,
				"token_secret", snsTokenSecret, "merge", merge));
	}

	public AsyncTask<UrlRequest<List<MemberInfo>, Object>, Integer, List<MemberInfo>> listMembers(
			ApiCallbackAdapter<List<MemberInfo>> callback, long[] memberIds) {
		return call(callback, RequestFactory.MEMBERS, Util.newMap("member_ids", memberIds));
	}

	/** Sends the certification mail to the user's e-mail address. */
	public AsyncTask<UrlRequest<Boolean, Object>, Integer, Boolean> changeMyEmailCertification(
			ApiCallbackAdapter<Boolean> callback, PPUser user) {
		return call(callback, RequestFactory.EMAIL_CERT, Util.newMap("email", user.getEmail()));
	}

	public AsyncTask<UrlRequest<Boolean, Object>, Integer, Boolean> resetPassword(ApiCallbackAdapter<Boolean> callback,
			String email) {
		return call(callback, RequestFactory.RESET_PASSWORD, Util.newMap("email", email));
	}

	/** Approves the login member as an adult; ssn is the 13 digits. */
	public AsyncTask<UrlRequest<Boolean, Object>, Integer, Boolean> approveAdult(ApiCallbackAdapter<Boolean> callback,
			String realName, String ssn) {
		// Clears the adult flag before passing the success on; an error leaves the flag set and
		// reaches the original callback unchanged.
		return call(new WrappedApiCallback<Boolean, Boolean>(callback) {
			@Override
			public void onSuccess(Boolean result) {
				adultAuthRequired = false;
				getOrignial().onSuccess(result);
			}
		}, RequestFactory.ADULT_APPROVE, Util.newMap("real_name", realName, "ssn", ssn));
	}

	/** The games the login member plays. */
	public AsyncTask<UrlRequest<PagingList<App>, Object>, Integer, PagingList<App>> listMyApps(
			ApiCallbackAdapter<PagingList<App>> callback, PagingParam paging) {
		return call(callback, RequestFactory.MY_APPS, paged(paging));
	}

	// ---- SNS

	/**
	 * The platform's OAuth page for a web login with svc; when done it sends the browser to
	 * callbackUrl with the access_token.
	 */
	public String getSnsAuthUrl(SnsService svc, String callbackUrl) {
		try {
			// Builds the URL locally without any request; callbackUrl is percent-encoded as a
			// query value, and UTF-8 is always supported, so the catch only turns a checked
			// exception into an unchecked one.
			return config.serverUrl + "/sns/oauth?sns_cd=" + svc.name() + "&callback=" + URLEncoder.encode(callbackUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Posts content to the login member's connected account of svc. */
	public AsyncTask<UrlRequest<Boolean, Object>, Integer, Boolean> postSns(ApiCallbackAdapter<Boolean> callback,
			SnsService svc, String content) {
		return call(callback, RequestFactory.SNS_POST, Util.newMap("sns_cd", svc, "content", content));
	}

	/** Trades a Twitter id and password for an access token. */
	public AsyncTask<UrlRequest<SnsServiceToken, String>, Integer, SnsServiceToken> getTwitterToken(
			ApiCallbackAdapter<SnsServiceToken> callback, String id, String passwd) {
		// A String-valued LinkedHashMap makes this the one request typed with P as String, and
		// keeps id before passwd in insertion order.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("id", id);
		params.put("passwd", passwd);
		return execute(callback, new UrlRequest<SnsServiceToken, String>(RequestFactory.TWT_TOKEN, params));
	}

	/** Connects an SNS account to the login member; once the server took it, the session knows it. */
	public AsyncTask<UrlRequest<Boolean, Object>, Integer, Boolean> registerSnsToken(ApiCallbackAdapter<Boolean> callback,
			final SnsServiceToken snsToken) {
		return call(new WrappedApiCallback<Boolean, Boolean>(callback) {
			@Override
			public void onSuccess(Boolean result) {
				// The session learns of the connection only after the server accepted it; an snsCd
				// naming no SnsService throws here, on the main thread, before the original
				// callback hears of it.
				setSnsConnectionInfo(SnsService.valueOf(snsToken.getSnsCd()), snsToken.getToken(), snsToken.getTokenSecret());
				getOrignial().onSuccess(result);
			}
		}, RequestFactory.SNS_TOKEN_REGISTER, Util.newMap("sns_cd", snsToken.getSnsCd(), "token",
				snsToken.getToken(), "token_secret", snsToken.getTokenSecret()));
	}

	// ---- friends

	public AsyncTask<UrlRequest<PagingList<Friend>, Object>, Integer, PagingList<Friend>> listFriends(
			ApiCallbackAdapter<PagingList<Friend>> callback, PagingParam paging) {
		return call(callback, RequestFactory.FRNDS, paged(paging));
	}

	/** Recommended members; snsCd "@all" takes every SNS into account. */
	public AsyncTask<UrlRequest<PagingList<BasicMember>, Object>, Integer, PagingList<BasicMember>> getRecommFriendList(
			ApiCallbackAdapter<PagingList<BasicMember>> callback, String snsCd, PagingParam paging) {
		return call(callback, RequestFactory.EXTERN_RECOMM_PP_FRIENDS, paged(paging, "sns_cd", snsCd));
	}

	public AsyncTask<UrlRequest<PagingList<App>, Object>, Integer, PagingList<App>> getCommonGameList(
			ApiCallbackAdapter<PagingList<App>> callback, long friendId, PagingParam paging) {
		// Same endpoint as getExclusiveGameList; only the selector differs, "@common" versus
		// "@friendonly".
		return call(callback, RequestFactory.FRND_APPS, paged(paging, "frnd_id", friendId, "selector", "@common"));
	}

	public AsyncTask<UrlRequest<PagingList<App>, Object>, Integer, PagingList<App>> getExclusiveGameList(
			ApiCallbackAdapter<PagingList<App>> callback, long friendId, PagingParam paging) {
		return call(callback, RequestFactory.FRND_APPS, paged(paging, "frnd_id", friendId, "selector", "@friendonly"));
	}

	public AsyncTask<UrlRequest<PagingList<Friend>, Object>, Integer, PagingList<Friend>> listFriendsOfFriends(
			ApiCallbackAdapter<PagingList<Friend>> callback, long friendId, PagingParam paging) {
		return call(callback, RequestFactory.FRND_FRNDS, paged(paging, "frnd_id", friendId));
	}

	public AsyncTask<UrlRequest<FriendRequestResult, Object>, Integer, FriendRequestResult> friendRequestDetail(
			ApiCallbackAdapter<FriendRequestResult> callback, long memberId) {
		return call(callback, RequestFactory.FRND_REQUEST, Util.newMap("frnd_id", memberId));
	}

	public AsyncTask<UrlRequest<Boolean, Object>, Integer, Boolean> deleteFriend(ApiCallbackAdapter<Boolean> callback,
			long friendId) {
		return call(callback, RequestFactory.FRND_DELETE, Util.newMap("frnd_id", friendId));
	}

	/** The login member's and a friend's standing in one app. */
	public AsyncTask<UrlRequest<FriendCompare, Object>, Integer, FriendCompare> compareFriend(
			ApiCallbackAdapter<FriendCompare> callback, long friendId, long appId) {
		return call(callback, RequestFactory.FRND_COMPARE, Util.newMap("frnd_id", friendId, "app_id", appId));
	}

	/** The districts a leaderboard can be narrowed to. */
	public AsyncTask<UrlRequest<List<District>, Object>, Integer, List<District>> listArea(
			ApiCallbackAdapter<List<District>> callback) {
		return call(callback, RequestFactory.AREAS, Util.newMap());
	}

	// ---- achievements and leaderboards

	/** The configured app's achievements, with the login member's status. */
	public AsyncTask<UrlRequest<List<Achievement>, Object>, Integer, List<Achievement>> listAchievement(
			ApiCallbackAdapter<List<Achievement>> callback) {
		// Uses the appId stored in the config, zero if it was never set.
		return call(callback, RequestFactory.APP_ACHIEVEMENTS, Util.newMap("app_id", config.appId));
	}

	/** The configured app's leaderboards. */
	public AsyncTask<UrlRequest<List<LeaderboardMenu>, Object>, Integer, List<LeaderboardMenu>> listLeaderboard(
			ApiCallbackAdapter<List<LeaderboardMenu>> callback) {
		return call(callback, RequestFactory.APP_LEADERBOARDS, Util.newMap("app_id", config.appId));
	}

	/** The global ranking; with a session it also tells the member's own rank and friends. */
	public AsyncTask<UrlRequest<Scores, Object>, Integer, Scores> listLeaderboardRankInGlobal(
			ApiCallbackAdapter<Scores> callback, LeaderboardParam param, PagingParam paging) {
		// Same parameter building as listFriendRanking; only the endpoint differs.
		return call(callback, RequestFactory.APP_LB_GLOBAL_LOGIN, lbParams(param, paging));
	}

	public AsyncTask<UrlRequest<Scores, Object>, Integer, Scores> listFriendRanking(ApiCallbackAdapter<Scores> callback,
			LeaderboardParam param, PagingParam paging) {
		return call(callback, RequestFactory.APP_LB_FRIEND, lbParams(param, paging));
	}

	/** Posts the login member's score to a board of the configured app. */
	public AsyncTask<UrlRequest<ScorePostResult, Object>, Integer, ScorePostResult> submitScore(
			ApiCallbackAdapter<ScorePostResult> callback, long boardSrl, long score) {
		return call(callback, RequestFactory.APP_LB_SCORE_POST, Util.newMap("app_id", config.appId, "board_srl", boardSrl,
				"score", score));
	}

	/** Sets the login member's status of an achievement of the configured app. */
	public AsyncTask<UrlRequest<Achievement, Object>, Integer, Achievement> postAchievementStatus(
			ApiCallbackAdapter<Achievement> callback, long achvSrl, Achievement.Status status) {
		return call(callback, RequestFactory.APP_ACHIEVEMENT_POST, Util.newMap("app_id", config.appId, "achv_srl",
				achvSrl, "status", status));
	}

	private static Map<String, Object> lbParams(LeaderboardParam param, PagingParam paging) {
		// Paging entries are put after the board's own, so they win on an equal key.
		Map<String, Object> params = param.toMap();
		params.putAll(paging.toMap());
		return params;
	}

	// ---- messages

	public AsyncTask<UrlRequest<PagingList<Friend>, Object>, Integer, PagingList<Friend>> listMsgFrnds(
			ApiCallbackAdapter<PagingList<Friend>> callback, PagingParam paging) {
		return call(callback, RequestFactory.MSG_FRNDS, paged(paging));
	}

	/** The newest page of the conversation before the given time (null: the newest). */
	public AsyncTask<UrlRequest<Messages, Object>, Integer, Messages> getMessage(ApiCallbackAdapter<Messages> callback,
			long friendId, Date before) {
		// A null before is passed on in the map like any other value.
		return call(callback, RequestFactory.MSG_LIST, Util.newMap("frnd_id", friendId, "before", before));
	}

	public AsyncTask<UrlRequest<Boolean, Object>, Integer, Boolean> sendMessage(ApiCallbackAdapter<Boolean> callback,
			long friendId, String message) {
		// Defaults the sending app to the configured one.
		return sendMessage(callback, friendId, message, config.appId);
	}

	public AsyncTask<UrlRequest<Boolean, Object>, Integer, Boolean> sendMessage(ApiCallbackAdapter<Boolean> callback,
			long friendId, String message, long sentAppId) {
		return call(callback, RequestFactory.MSG_SEND, Util.newMap("frnd_id", friendId, "message", message, "app_id",
				sentAppId));
	}

	// ---- payments

	/** Whether the member already has a payment account ("EXIST") and is within the limits. */
	public AsyncTask<UrlRequest<PaymentRequestInfo, Object>, Integer, PaymentRequestInfo> checkFirstPayment(
			ApiCallbackAdapter<PaymentRequestInfo> callback, long productId, boolean isAppProduct) {
		// The gateway comes from optionalConfig.pg, MOP unless the caller changed it.
		return call(callback, RequestFactory.PAYMENT_FIRST_CHECK, Util.newMap("app_id", config.appId, "product_id",
				productId, "pay_type", config.optionalConfig.pg, "app_product", isAppProduct));
	}

	/** The same check, identifying the device by its build fingerprint. */
	public AsyncTask<UrlRequest<PaymentRequestInfo, Object>, Integer, PaymentRequestInfo> checkFirstPaymentWithFingerprint(
			ApiCallbackAdapter<PaymentRequestInfo> callback, long productId, String productPayType, String tid) {
		// Build.FINGERPRINT is the system's build fingerprint string, sent alongside the product
		// and transaction ids.
		return call(callback, RequestFactory.PAYMENT_FIRST_CHECK, Util.newMap("app_id", config.appId, "product_id",
				productId, "pay_type", config.optionalConfig.pg, "product_pay_type", productPayType, "tid", tid,
				"fingerprint", Build.FINGERPRINT));
	}

	/** Pays with the stored payment account, confirmed by its password. */
	public AsyncTask<UrlRequest<ProductBase, Object>, Integer, ProductBase> processIdPayment(
			ApiCallbackAdapter<ProductBase> callback, String productPayType, long productId, String passwd, String tid,
			String gameAuth, long toMemberId) {
		// A toMemberId of 0 or less is sent as null, meaning no recipient; e.g. 0 gives null and
		// 42 gives 42.
		return call(callback, RequestFactory.ID_PAYMENT, Util.newMap("app_id", config.appId, "product_pay_type",
				productPayType, "product_id", productId, "passwd", passwd, "tid", tid, "game_auth", gameAuth,
				"to_member_id", toMemberId > 0 ? toMemberId : null));
	}

	/** A first payment with the card number and PIN the member entered. */
	public AsyncTask<UrlRequest<ProductBase, Object>, Integer, ProductBase> processPayment(
			ApiCallbackAdapter<ProductBase> callback, String productPayType, long productId, String cardNumber, String pin,
			String tid, String gameAuth, long toMemberId) {
		// Same recipient rule as processIdPayment: 0 or less becomes null.
		return call(callback, RequestFactory.CARD_PAYMENT, Util.newMap("app_id", config.appId, "product_pay_type",
				productPayType, "product_id", productId, "card_number", cardNumber, "pin", pin, "tid", tid, "game_auth",
				gameAuth, "to_member_id", toMemberId > 0 ? toMemberId : null));
	}

	/** Reports a payment the Mop centre approved, so the platform hands out the product. */
	public AsyncTask<UrlRequest<Boolean, Object>, Integer, Boolean> mopCheckOut(long productId, String productPayType,
			String tid, String mopTrxId, String isSecondService, String gameAuth, ApiCallbackAdapter<Boolean> callback) {
		// Unlike the other calls, the callback comes last in the parameters.
		return call(callback, RequestFactory.MOP_CHECKOUT, Util.newMap("app_id", config.appId, "product_id", productId,
				"product_pay_type", productPayType, "tid", tid, "mop_trx_id", mopTrxId, "second_service",
				isSecondService, "game_auth", gameAuth));
	}
}

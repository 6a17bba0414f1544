/*
 * Singleton behind PP that turns game calls into PPCore requests and login screens. Screens that
 * need a member check PPCore.isLoggedIn. Without a session, they start LoginController with an
 * action code so it opens the screen after login. API calls wrap a callback that forwards each
 * result or error to the delegate. The instance also keeps the delegate, the purchase settings and
 * the dialog background, which other screens read back through the getters.
 */
package com.brareno.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.Member;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.YN;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.activity.PPAchievementList;
import com.brareno.ui.activity.PPLeaderBoard;
import com.brareno.ui.activity.PPLeaderBoardMain;
import com.brareno.ui.dialog.login.LoginController;
import com.brareno.ui.dialog.login.MembershipProcessController;
import com.brareno.ui.dialog.login.MembershipProcessController.LoginFlow;
import com.brareno.ui.internal.UIHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's entry points. Screens that need a member start the login first and open themselves
 * when it succeeds (LoginController's success actions).
 */
public class PPImpl implements PP {

	/**
	 * Request code for the LoginController activity that startLogin opens; the result comes back
	 * to the calling activity's onActivityResult.
	 */
	private static final int REQ_LOGIN = 1123500;

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final PPImpl instance = new PPImpl();

	/**
	 * Null until setDelegate is called; getDelegate fills it lazily.
	 */
	private PPDelegate delegate;
	private HashMap<String, Object> purchaseInitMap;
	private String bgImageAssetPath;
	/**
	 * Stretch until setBgImage picks another mode.
	 */
	private BgTileMode bgImageTileMode = BgTileMode.Stretch;

	public static PP getInstance() {
		return instance;
	}

	@Override
	public void init(Context ctx, PPConfig config) {
		// Only the application context is handed to the core, so the long-lived core holds no
		// reference to a short-lived activity.
		PPCore.getInstance().init(ctx.getApplicationContext(), config);
	}

	@Override
	public void setDelegate(PPDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public synchronized PPDelegate getDelegate() {
		// Synchronized so that two threads calling at once create only one default delegate.
		if (delegate == null) {
			delegate = new PPDelegateImpl();
		}
		return delegate;
	}

	/**
	 * Without a session the device's auto login comes first: the device's member logs in at once,
	 * confirms its password on the app's first run or approves adulthood where due; a new device
	 * gets a guest. An open session is answered the same way. A guest or a failed auto login goes on
	 * to the SignUp flow.
	 */
	@Override
	public void login(final Activity act) {
		// With a session already open, no server call is made; answerLogin decides from the stored
		// member.
		if (PPCore.getInstance().isLoggedIn()) {
			answerLogin(act, PPCore.getInstance().getLoginMember());
			return;
		}
		PPCore.getInstance().autoLogin(new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member member) {
				answerLogin(act, member);
			}

			@Override
			public void onError(Throwable e) {
				// The failure is reported first, and then the SignUp flow opens anyway.
				getDelegate().onLoginFail(true, e);
				startLogin(act, LoginFlow.SignUp, 0, null);
			}
		}, UIHelper.getSDKVersion());
	}

	/** Opens the flow the member still needs; a registered member with nothing due is logged in. */
	private void answerLogin(Activity act, Member member) {
		// An auto login can succeed yet leave no session, and here that leads to the first-run
		// password flow. For an already open session this branch is never taken.
		if (!PPCore.getInstance().isLoggedIn()) {
			startLogin(act, LoginFlow.AutoLoginFirstRunPassword, 0, null);
		} else if (PPCore.getInstance().isAdultAuthRequired()) {
			startLogin(act, LoginFlow.AutoLoginAdultAuth, 0, null);
		} else if (member.getAnonymousYn() == YN.Y) {
			startLogin(act, LoginFlow.SignUp, 0, null);
		} else {
			getDelegate().onLogin(member);
		}
	}

	/** action 0 only logs in; 1122001..1122004 open a screen after it. */
	private void startLogin(Activity act, LoginFlow flow, int action, Serializable option) {
		Intent i = new Intent(act, LoginController.class);
		i.putExtra(MembershipProcessController.EXTRA_FLOW, flow);
		// Action and option are added only for a nonzero action, so a plain login carries neither
		// extra.
		if (action != 0) {
			i.putExtra(LoginController.LOGIN_BUNDLE_KEY_ACTION, action);
			i.putExtra(LoginController.LOGIN_BUNDLE_KEY_ACTION_OPTION, option);
		}
		act.startActivityForResult(i, REQ_LOGIN);
	}

	@Override
	public Member getMemberInfo() {
		// Checks the session first, so no member is returned without one.
		return PPCore.getInstance().isLoggedIn() ? PPCore.getInstance().getLoginMember() : null;
	}

	@Override
	public void openDashboard(Activity act) {
		if (PPCore.getInstance().isLoggedIn()) {
			UIHelper.openDashboard(act, BrareNoMain.TabId.Me);
		} else {
			// The same SignUp flow as login, but with an action code and the tab as option, for
			// LoginController to act on after a successful login.
			startLogin(act, LoginFlow.SignUp, 1122001, BrareNoMain.TabId.Me);
		}
	}

	@Override
	public void openAchievement(Activity act) {
		if (PPCore.getInstance().isLoggedIn()) {
			Intent i = new Intent(act, PPAchievementList.class);
			// The same flag is set on every screen this class opens.
			i.putExtra("WHITELABEL_TOP", true);
			act.startActivity(i);
		} else {
			startLogin(act, LoginFlow.SignUp, 1122002, null);
		}
	}

	/** Leaderboards show global rankings to members and guests alike. */
	@Override
	public void openLeaderboard(Activity act) {
		Intent i = new Intent(act, PPLeaderBoardMain.class);
		i.putExtra("WHITELABEL_TOP", true);
		act.startActivity(i);
	}

	@Override
	public void openLeaderboard(Activity act, long boardSrl) {
		Intent i = new Intent(act, PPLeaderBoard.class);
		// The board is named by the app id from the core's config together with the given
		// boardSrl.
		i.putExtra("APP_ID", PPCore.getInstance().getConfig().appId);
		i.putExtra("BOARD_SRL", boardSrl);
		i.putExtra("WHITELABEL", true);
		i.putExtra("WHITELABEL_TOP", true);
		act.startActivity(i);
	}

	/** The callback gets the answer first, then the delegate hears of it. */
	@Override
	public void listMembers(final long[] memberSrls, final ApiCallbackAdapter<List<MemberInfo>> callback) {
		PPCore.getInstance().listMembers(new ApiCallbackAdapter<List<MemberInfo>>() {
			@Override
			public void onPrepare() {
				callback.onPrepare();
			}

			@Override
			public void onSuccess(List<MemberInfo> result) {
				// The caller's callback runs before the delegate on both success and error.
				// onPrepare and onAlreadyRunning reach only the callback. callback is called
				// without a null check, so it must not be null.
				callback.onSuccess(result);
				getDelegate().onListMembers(result);
			}

			@Override
			public void onError(Throwable e) {
				callback.onError(e);
				getDelegate().onListMembersFail(memberSrls, e);
			}

			@Override
			public void onAlreadyRunning() {
				callback.onAlreadyRunning();
			}
		}, memberSrls);
	}

	@Override
	public void submitScore(final long boardSrl, long score) {
		PPCore.getInstance().submitScore(new ApiCallbackAdapter<ScorePostResult>() {
			@Override
			public void onSuccess(ScorePostResult result) {
				getDelegate().onSubmitScore(result);
			}

			@Override
			public void onError(Throwable e) {
				// The error is reported with boardSrl, because no result object exists to name the
				// board.
				getDelegate().onSubmitScoreFail(boardSrl, e);
			}
		}, boardSrl, score);
	}

	@Override
	public void postAchievementStatus(final long achvSrl, Achievement.Status status) {
		PPCore.getInstance().postAchievementStatus(new ApiCallbackAdapter<Achievement>() {
			@Override
			public void onSuccess(Achievement result) {
				getDelegate().onPostAchievementStatus(result);
			}

			@Override
			public void onError(Throwable e) {
				// As with scores, the achievement is named by achvSrl, because a failure has no
				// Achievement to pass.
				getDelegate().onPostAchievementStatusFail(achvSrl, e);
			}
		}, achvSrl, status);
	}

	/** Keeps the store settings (PurchaseExtraInfoConsts keys) the payment screens read. */
	@Override
	public void initializePurchase(Map<String, Object> extraInfos) {
		// Stores a copy, so later changes to the caller's map do not alter the stored settings;
		// null clears them.
		purchaseInitMap = extraInfos == null ? null : new HashMap<String, Object>(extraInfos);
	}

	public HashMap<String, Object> getPurchaseInitMap() {
		// Returns the stored map itself, so a change made by a caller is seen by every later
		// reader.
		return purchaseInitMap;
	}

	/** An asset image behind the SDK dialogs; null restores the plain dialog theme. */
	@Override
	public void setBgImage(String assetPath, BgTileMode tileMode) {
		this.bgImageAssetPath = assetPath;
		// A null mode falls back to Stretch, so getBgImageTileMode never returns null.
		this.bgImageTileMode = tileMode == null ? BgTileMode.Stretch : tileMode;
	}

	@Override
	public String getBgImageAssetPath() {
		return bgImageAssetPath;
	}

	@Override
	public BgTileMode getBgImageTileMode() {
		return bgImageTileMode;
	}
}

/*
 * The interface the game calls. init sets up the core with a configuration; then the game sets a
 * delegate, logs in, opens the SDK screens or calls the server APIs. API results reach the game
 * through the PPDelegate that getDelegate returns, and listMembers results also reach its own
 * callback.
 */
package com.brareno.ui;

import android.app.Activity;
import android.content.Context;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.Member;

import java.util.List;
import java.util.Map;

/**
 * The SDK as the game sees it: PPImpl.getInstance().
 */
public interface PP {

	/** How a background image set with setBgImage fills the dialogs' window. */
	enum BgTileMode {
		Stretch, Tile
	}

	/**
	 * The implementation passes the application context on, never ctx itself.
	 */
	void init(Context ctx, PPConfig config);

	void setDelegate(PPDelegate delegate);

	/** The game's delegate, or PPDelegateImpl when it set none. */
	PPDelegate getDelegate();

	void login(Activity act);

	/** The logged-in member, null when nobody is logged in. */
	Member getMemberInfo();

	void openDashboard(Activity act);

	void openAchievement(Activity act);

	void openLeaderboard(Activity act);

	void openLeaderboard(Activity act, long boardSrl);

	/**
	 * The callback hears of the answer before the delegate does.
	 */
	void listMembers(long[] memberSrls, ApiCallbackAdapter<List<MemberInfo>> callback);

	/** Posts the login member's score to a board; the delegate hears onSubmitScore or onSubmitScoreFail. */
	void submitScore(long boardSrl, long score);

	/**
	 * Sets the login member's status of an achievement; the delegate hears onPostAchievementStatus
	 * or onPostAchievementStatusFail.
	 */
	void postAchievementStatus(long achvSrl, Achievement.Status status);

	void initializePurchase(Map<String, Object> extraInfos);

	/**
	 * A null tile mode falls back to Stretch.
	 */
	void setBgImage(String assetPath, BgTileMode tileMode);

	String getBgImageAssetPath();

	BgTileMode getBgImageTileMode();
}

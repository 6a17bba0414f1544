/*
 * Turns platform callbacks into on-screen toasts. Login, SNS posting, score submission and
 * achievement status each build an ExtendedToastInfo and pass it to showToast, while every other
 * callback does nothing. showToast inflates the notification layout and asks initToast for a toast
 * object. It shows the toast at once, or, when an image URL is given, after ImageGetter delivers
 * the image. Score toasts reuse one cached instance and only have their text replaced, while other
 * toasts get a fresh instance each time. Achievement toasts either show at once or go into
 * ExtendedToastQueueHelper under type 2, and a toast popped from that queue polls the next entry
 * when it finishes.
 */
package com.brareno.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.AppProduct;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.Member;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.Payment;
import com.brareno.core.model.PurchaseResultLog;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsBundle;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.Storage;
import com.brareno.core.model.ToastBannerType;
import com.brareno.core.model.VaAccount;
import com.brareno.core.model.VaChargeHistory;
import com.brareno.core.model.VaProduct;
import com.brareno.ui.internal.ExtendedToast;
import com.brareno.ui.internal.ExtendedToastInfo;
import com.brareno.ui.internal.ExtendedToastQueueHelper;
import com.brareno.ui.internal.UIHelper;

import java.util.List;
import java.util.Map;

/**
 * The two toast fields below are the only state shared between callbacks.
 */
public class PPDelegateImpl implements PPDelegate {

	/**
	 * Created on the first score toast and reused for every later one, so successive score posts
	 * all go through this single instance.
	 */
	private ExtendedToast scoreToast;
	/**
	 * Replaced by initToast on each non-score toast, so it holds only the most recently created
	 * one.
	 */
	private ExtendedToast toast;

	/**
	 * Plain toast: not the score toast and not from the queue, so its end does not trigger a queue
	 * poll.
	 */
	private void showToast(ExtendedToastInfo extendedToastInfo) {
		showToast(extendedToastInfo, false, false);
	}

	/**
	 * Non-queued variant, used by onSubmitScore with isScoreToast set to true.
	 */
	private void showToast(final ExtendedToastInfo extendedToastInfo, boolean isScoreToast) {
		showToast(extendedToastInfo, isScoreToast, false);
	}

	/**
	 * Builds and displays one toast. isScoreToast selects the cached score toast and swaps its
	 * text instead of calling show. isQueueToast makes the toast poll queue type 2 when it
	 * finishes.
	 */
	private void showToast(final ExtendedToastInfo extendedToastInfo, final boolean isScoreToast, final boolean isQueueToast) {
		Context ctx = PPCore.getInstance().getCtx();
		View v = LayoutInflater.from(ctx).inflate(R.layout.pp_noti_welcome, null);
		final TextView msg = (TextView) v.findViewById(R.id.pp_noti_welcome_text);
		msg.setText(extendedToastInfo.msg);
		View logoImg = v.findViewById(R.id.pp_noti_welcome_logo);
		// showLogo only toggles the logo view; GONE also removes the logo's space from the layout.
		logoImg.setVisibility(extendedToastInfo.showLogo ? View.VISIBLE : View.GONE);
		final ImageView profile = (ImageView) v.findViewById(R.id.pp_noti_welcome_img);
		// imgRes is the image used when no URL is given, and the placeholder until a loaded bitmap
		// replaces it.
		profile.setImageDrawable(ctx.getResources().getDrawable(extendedToastInfo.imgRes));
		// For non-score toasts this call replaces the toast field with a new instance.
		final ExtendedToast toast = initToast(ctx, isScoreToast, isQueueToast);
		// The inflated view is wrapped in a vertical LinearLayout so the side and top padding
		// dimensions can be applied around it; bottom padding stays zero.
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		int padding = PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_noti_side_padding);
		int topPadding = PPCore.getInstance().getCtx().getResources().getDimensionPixelSize(R.dimen.pp_noti_top_padding);
		ll.setPadding(padding, topPadding, padding, 0);
		toast.setView(ll);
		// With a URL, display happens only inside onLoad, after the bitmap has been set on the
		// captured profile view, so the toast appears once the image has loaded.
		if (extendedToastInfo.imgUrl != null) {
			ImageGetter.getImage(new ImageCallbackAdapter() {
				@Override
				public void onLoad(Bitmap content) {
					profile.setImageBitmap(content);
					// Score toasts are not shown here; the cached score toast gets the new message
					// through setText on the msg view.
					if (!isScoreToast) {
						toast.show();
					} else {
						toast.setText(msg, extendedToastInfo.msg);
					}
				}
			}, extendedToastInfo.imgUrl, true);
		} else {
			// Without a URL the same show-or-setText choice is made immediately, using the imgRes
			// drawable.
			if (!isScoreToast) {
				toast.show();
			} else {
				toast.setText(msg, extendedToastInfo.msg);
			}
		}

	}

	/**
	 * Returns the toast to use. For score toasts it returns the single instance, created and
	 * configured on first use. Otherwise it builds a new top-gravity, short-duration toast on each
	 * call, with a finish listener bound to this call's isQueueToast.
	 */
	private ExtendedToast initToast(Context ctx, boolean isScoreToast, final boolean isQueueToast) {
		ExtendedToast toast;
		if (isScoreToast) {
			if (this.scoreToast == null) {
				this.scoreToast = new ExtendedToast(ctx);
				this.scoreToast.setGravity(Gravity.TOP, 0, 0);
				this.scoreToast.setDuration(Toast.LENGTH_SHORT);
			}
			toast = this.scoreToast;
		} else {
			// A fresh instance per call means each listener sees only the isQueueToast value of
			// the toast it belongs to.
			this.toast = new ExtendedToast(ctx);
			this.toast.setGravity(Gravity.TOP, 0, 0);
			this.toast.setDuration(Toast.LENGTH_SHORT);
			this.toast.setOnToastListener(new ExtendedToast.OnToastListener() {
				@Override
				public void onFinishToast() {
					// Only toasts that came from the queue chain to the next one; a toast shown
					// directly with isQueueToast false ends without polling.
					if (isQueueToast) {
						// Type 2 is the queue type that onPostAchievementStatus reads and fills.
						pollAndShowToast(2);
					}
				}
			});
			toast = this.toast;
		}
		return toast;
	}

	/**
	 * Clears the Facebook cookie for this member, then shows a welcome toast with the nickname and
	 * profile image URL.
	 */
	@Override
	public void onLogin(Member member) {
		UIHelper.clearFacebookCookie(PPCore.getInstance().getCtx(), member);

		// The two branches differ only in the last ExtendedToastInfo argument: false when
		// targetServer and appId mark the Olympic edition, true otherwise.
		if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
			showToast(new ExtendedToastInfo(R.drawable.pp_user_icon_small, PPCore.getInstance().getCtx()
					.getString(R.string.pp_login_success, member.getNickname()), member.getProfileImgUrl(), false));
		} else {
			showToast(new ExtendedToastInfo(R.drawable.pp_user_icon_small, PPCore.getInstance().getCtx()
					.getString(R.string.pp_login_success, member.getNickname()), member.getProfileImgUrl(), true));
		}
	}

	/**
	 * This and the other empty callbacks produce no UI; only onLogin, onPostToSns, onSubmitScore
	 * and onPostAchievementStatus show toasts.
	 */
	@Override
	public void onLoginFail(boolean isAutoLogin, Throwable t) {

	}

	@Override
	public void onMemberInfoChanged(Member member) {
	}

	@Override
	public void onProfileImageChanged() {

	}

	@Override
	public void onNicknameChanged(String newNickname) {

	}

	@Override
	public void onLogout() {

	}

	@Override
	public void onSnsConnectStatusChanged(SnsService svc, boolean register) {

	}

	@Override
	public void onPostToSns(SnsService svc) {
		// Shown only when the Sns banner type is in UIHelper.showedToastBanner; otherwise the post
		// completes silently.
		if (UIHelper.showedToastBanner.contains(ToastBannerType.Sns)) {
			// TWT maps to the pp_sns_twt name; any other SnsService value uses pp_sns_fb.
			int res = svc == SnsService.TWT ? R.string.pp_sns_twt : R.string.pp_sns_fb;
			String svcName = PPCore.getInstance().getCtx().getResources().getString(res);
			// Fixed message-list icon and no URL, so this toast is shown immediately.
			showToast(new ExtendedToastInfo(R.drawable.pp_ic_msg_list, PPCore.getInstance().getCtx()
					.getString(R.string.pp_noti_sns_post_done, svcName), null, false));
		}
	}

	@Override
	public void onPostToSnsFail(SnsService svc, Throwable t) {
	}

	@Override
	public void onGetMemberAppInfo(MemberAppInfo appInfo) {

	}

	@Override
	public void onGetMemberAppInfoFail(Throwable t) {

	}

	@Override
	public void onSubmitScore(ScorePostResult spr) {
		// Gated on the Score banner type. It goes through the cached score toast, so only that
		// toast's text changes.
		if (UIHelper.showedToastBanner.contains(ToastBannerType.Score)) {
			showToast(new ExtendedToastInfo(R.drawable.pp_ic_rangking_list, PPCore.getInstance().getCtx()
					.getResources().getString(R.string.pp_noti_score_post), null, false), true);
		}
	}

	@Override
	public void onListLeaderbord(List<LeaderboardMenu> lbs) {

	}

	@Override
	public void onListLeaderbordFail(Throwable t) {
	}

	@Override
	public void onListLeaderbodRankInFriends(Scores scores) {
	}

	@Override
	public void onListLeaderbodRankInFriendsFail(LeaderboardParam param, Throwable t) {

	}

	@Override
	public void onListLeaderbodRankInGlobal(Scores scores) {

	}

	@Override
	public void onListLeaderbodRankInGlobalFail(LeaderboardParam param, Throwable t) {

	}

	/**
	 * Chooses the toast image and message from the achievement's status, then shows the toast
	 * directly or queues it under type 2, depending on the helper's display state.
	 */
	@Override
	public void onPostAchievementStatus(Achievement achievement) {
		if (UIHelper.showedToastBanner.contains(ToastBannerType.Achievement)) {
			int imgRes = R.drawable.pp_locked_achivement_icon;
			String imgUrl = null;
			String msg = "";
			// A URL is used when the status is LOCK, or when the URL is non-empty for any status.
			// Example: an UNLOCK achievement with an empty URL keeps imgUrl null and gets
			// pp_ic_achievement_list. A LOCK achievement with a null URL also keeps imgUrl null
			// but shows pp_locked_achivement_icon.
			if (achievement.getStatus() == Achievement.Status.LOCK || (achievement.getImgUrl() != null && achievement.getImgUrl().length() >= 1)) {
				imgUrl = achievement.getImgUrl();
			} else {
				imgRes = R.drawable.pp_ic_achievement_list;
			}
			// Only DONE and UNLOCK set a message; any other status, such as LOCK, leaves msg
			// empty.
			if (achievement.getStatus() == Achievement.Status.DONE) {
				msg = PPCore.getInstance().getCtx().getResources().getString(R.string.pp_noti_achv_post_done, achievement.getTitle());
			} else if (achievement.getStatus() == Achievement.Status.UNLOCK) {
				msg = PPCore.getInstance().getCtx().getResources().getString(R.string.pp_noti_achv_post_unlock, achievement.getTitle());
			}

			// Any state other than 0 or 1 falls to default and this toast is dropped. Case 0 shows
			// a plain toast whose end does not poll the queue, so only toasts popped by
			// pollAndShowToast continue the chain.
			switch (ExtendedToastQueueHelper.getInstance().getToastBannerDisplayState(2)) {
			case 0:
				// 따로 진행 되는 배너가 없어서 바로 노출.
				showToast(new ExtendedToastInfo(imgRes, msg, imgUrl, false));
				break;
			case 1:
				// 현재 진행되고 있는 배너가 있어서 Queue에 insert.
				queuingToastMessage(2,
						new ExtendedToastInfo(imgRes, msg, imgUrl, false));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onListAchievement(List<Achievement> achievements) {

	}

	@Override
	public void onListAchievementFail(Throwable t) {

	}

	@Override
	public void onListArea(List<District> areas) {

	}

	@Override
	public void onListAreaFail(Throwable t) {

	}

	@Override
	public void onBrareNoAppear(UIType type) {

	}

	@Override
	public void onBrareNoDisappear(UIType type) {

	}

	@Override
	public void onListFriendFail(Throwable t) {

	}

	@Override
	public void onListFriend(PagingList<Friend> friends) {

	}

	@Override
	public void onSubmitScoreFail(long boardSrl, Throwable t) {

	}

	@Override
	public void onPostAchievementStatusFail(long achvSrl, Throwable t) {

	}

	@Override
	public void onListProductsFail(Throwable t) {

	}

	@Override
	public void onListProducts(List<AppProduct> products) {

	}

	@Override
	public void onListLeaderboardRankForMeInGlobal(LeaderboardParam param, List<Ranker> scores) {

	}

	@Override
	public void onListLeaderboardRankForMeInFriends(LeaderboardParam param, List<Ranker> scores) {

	}

	@Override
	public void onListProductsByCategory(String category, List<AppProduct> products) {

	}

	@Override
	public void onListProductsByCategoryFail(String category, Throwable t) {

	}

	@Override
	public void onListGameCurrencyProductsByCategory(String category, List<VaProduct> gameCurrencies) {

	}

	@Override
	public void onListGameCurrencyProductsByCategoryFail(String category, Throwable t) {

	}

	@Override
	public void onCompleteTransaction(String tid, Boolean result) {

	}

	@Override
	public void onGetTransaction(String tid, Payment tr) {

	}

	@Override
	public void onGetProductFail(long productSrl, Throwable t) {

	}

	@Override
	public void onGetProduct(AppProduct product) {

	}

	@Override
	public void onListLeaderboardRankForMeInGlobalFail(LeaderboardParam param, Throwable t) {

	}

	@Override
	public void onListLeaderboardRankForMeInFriendsFail(LeaderboardParam param, Throwable t) {

	}

	@Override
	public void onListInventoryItemsFail(Throwable t) {

	}

	@Override
	public void onListInventoryItems(Map<String, List<PurchaseResultLog>> items) {

	}

	@Override
	public void onListTransactionsFail(Throwable t) {

	}

	@Override
	public void onListTransactions(List<Payment> trs) {

	}

	@Override
	public void onConsumeProductFail(long productSrl, Throwable t) {

	}

	@Override
	public void onConsumeProduct(PurchaseResultLog purchaseResultLog) {

	}

	@Override
	public void onListGameCurrencyProductsFail(Throwable t) {

	}

	@Override
	public void onListGameCurrencyProducts(List<VaProduct> gameCurrencies) {

	}

	@Override
	public void onPurchaseProductsMultiId(List<PurchaseResultLog> items) {

	}

	@Override
	public void onPurchaseProductsMultiIdFail(long gameAccountSrl, long[] productSrls, String signature, Throwable t) {

	}

	@Override
	public void onListAccountsFail(Throwable t) {

	}

	@Override
	public void onListAccounts(List<VaAccount> accounts) {

	}

	@Override
	public void onListGameCurrencyProductTransactionsFail(Throwable t) {

	}

	@Override
	public void onListGameCurrencyProductTransactions(PagingList<VaChargeHistory> vaChargeHistory) {

	}

	@Override
	public void onGetGameCurrencyProduct(VaProduct product) {

	}

	@Override
	public void onGetGameCurrencyProductFail(long productSrl, Throwable t) {

	}

	@Override
	public void onListIncompleteTransactionsFail(Throwable t) {

	}

	@Override
	public void onListIncompleteTransactions(List<Payment> list) {

	}

	@Override
	public void onCompleteTransactionFail(String tid, Throwable t) {

	}

	@Override
	public void onGetTransactionFail(String tid, Throwable t) {

	}

	@Override
	public void onClosePromotionBanner() {

	}

	@Override
	public void onListPromotionBanners(List<AppBanner> list) {

	}

	@Override
	public void onListPromotionBannersFail(Throwable t) {

	}

	@Override
	public void onDeductAccountFail(long gameAccountSrl, long cash, long point, long mileage, String receipt, Throwable t) {

	}

	@Override
	public void onDeductAccount(VaAccount vaAccount) {

	}

	@Override
	public void onListMembers(List<MemberInfo> members) {

	}

	@Override
	public void onListMembersFail(long[] srls, Throwable t) {

	}

	@Override
	public void onPurchaseProductsSingleId(List<PurchaseResultLog> items) {

	}

	@Override
	public void onPurchaseProductsSingleIdFail(long gameAccountSrl, long productSrl, int totalPrice, String signature, String deliveryInfo, Throwable t) {

	}

	@Override
	public void onPurchaseGameCurrencyProduct(long gameCurrencySrl, String productToken, long myGameAccountSrl) {

	}

	@Override
	public void onPurchaseGameCurrencyProductFail(long gameCurrencySrl, String productToken, long myGameAccountSrl, Throwable t) {

	}

	@Override
	public void onSearchMembers(PagingList<MemberInfo> members) {

	}

	@Override
	public void onSearchMembersFail(String keyword, Friend.SearchMembersOption option, long srl, long count, Throwable t) {

	}

	@Override
	public void onUnregisterDevice(boolean result) {

	}

	@Override
	public void onUnregisterDeviceFail(Throwable t) {

	}

	@Override
	public void onSaveValueToStorage(Storage.StorageType type, String key) {

	}

	@Override
	public void onSaveValueToStorageFail(Storage.StorageType type, String key, String value, Throwable t) {

	}

	@Override
	public void onListKeysFromStorageFail(Storage.StorageType type, Throwable t) {

	}

	@Override
	public void onListKeysFromStorage(List<String> keys) {

	}

	@Override
	public void onGetValueFromStorage(Storage.StorageType type, long ownerSrl, String key, String value) {

	}

	@Override
	public void onGetValueFromStorageFail(Storage.StorageType type, long ownerSrl, String key, Throwable t) {

	}

	@Override
	public void onGetQuest(long questSrl, Quest quest) {
	}

	@Override
	public void onGetQuestFail(long questSrl, Throwable t) {

	}

	@Override
	public void onListQuestgroups(List<QuestGroup> questGroups) {
	}

	@Override
	public void onListQuestgroupsFail(Throwable t) {

	}

	@Override
	public void onListQuests(List<Quest> quests) {
	}

	@Override
	public void onListQuestsFail(Throwable t) {

	}

	@Override
	public void onCompleteQuest(long questSrl, QuestCompleteType type, long extraInfo, Quest quest) {
	}

	@Override
	public void onCompleteQuestFail(long questSrl, QuestCompleteType type, long extraInfo, Throwable t) {

	}

	@Override
	public void onCompleteQuests(long[] questSrls, QuestCompleteType type, long extraInfo, List<Quest> quests) {
	}

	@Override
	public void onCompleteQuestsFail(long[] questSrls, QuestCompleteType type, long extraInfo, Throwable t) {

	}

	@Override
	public void onListNotices(PagingList<Notice> notices) {

	}

	@Override
	public void onListNoticesFail(Throwable t) {

	}

	@Override
	public void onGetNotice(Notice notice) {

	}

	@Override
	public void onGetNoticeFail(long noticeSrl, Throwable t) {

	}

	// Queuing toast messages + pop-out toast message.
	public void pollAndShowToast(int type) {
		// Takes the next queued entry of this type; on null nothing is shown and no further poll
		// happens.
		ExtendedToastInfo info = ExtendedToastQueueHelper.getInstance().pollToast(type);
		if (info != null) {
			// Shown as a queue toast, so its finish triggers the next poll, draining the queue one
			// toast at a time.
			showToast(info, false, true);
		}
	}

	/**
	 * Only stores the entry in the helper; nothing is displayed until pollAndShowToast pops it.
	 */
	private void queuingToastMessage(int type, ExtendedToastInfo info) {
		ExtendedToastQueueHelper.getInstance().queuingToastMessage(type, info);
	}

	@Override
	public void onListMissions(PagingList<Mission> missions) {

	}

	@Override
	public void onListMissionsFail(Throwable t) {

	}

	@Override
	public void onFirstPurchaseOfNonconsumable(long productId, Boolean result) {

	}

	@Override
	public void onFirstPurchaseOfNonconsumableFail(long productId, Throwable t) {

	}

	@Override
	public void onPostMessage() {

	}

	@Override
	public void onPostMessageFail(SnsService svc, SnsBundle snsBundle, boolean isPlatform) {

	}
	
	@Override
	public void onOpenMessagePostingView() {
	}

	@Override
	public void onFailedAdultAuthentication(Throwable t) {

	}

	/**
	 * Push-token registration results, successful or failed, produce no toast.
	 */
	@Override
	public void onRegisterDeviceTokenToPushServer() {

	}

	@Override
	public void onRegisterDeviceTokenToPushServerFail(String regId) {

	}

	@Override
	public void onUnregisterDeviceTokenToPushServer() {

	}

	@Override
	public void onUnregisterDeviceTokenToPushServerFail() {

	}

}

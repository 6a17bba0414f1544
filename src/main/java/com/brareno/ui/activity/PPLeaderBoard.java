/*
 * Shows one leaderboard as a global ranking list and a friend ranking list, with a footer for the
 * player's own rank, optional period or family-board tabs, and an optional location selector. init
 * reads the board from the intent, builds lbParam with generateLeaderbodParam and calls loadData.
 * A logged-out user gets a single global ranking call. A logged-in user gets one composite request
 * whose "total", "frnd" and "app" results feed setGlobalScore and setFriendRankingList. The fields
 * countySrl, periodSrl and boardSrl hold the current query; a location result or a tab click
 * changes them, rebuilds lbParam and reloads. Results from PPFriendInfo are merged back into the
 * list row that opened it.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.WrappedApiCallback;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.District;
import com.brareno.core.model.Leaderboard;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScoreBoardEvent;
import com.brareno.core.model.ScoreBoardEventPeriod;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.OnImageLoadListener;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PPLeaderBoard extends PPWhiteLabelSupportingActivity {
	/**
	 * Dialog id for the share confirmation; onCreateDialog chains its positive button to dialog 3,
	 * the share action sheet.
	 */
	final int DIAG_SHARE_SNS = 56;
	RoundedRectListView friendList;
	RoundedRectListView globalList;

	TextView frndTxt;
	/**
	 * Replaced by each setGlobalList call with the first page of global rankers from the latest
	 * response.
	 */
	private PagingList<Ranker> rankers_global;
	/**
	 * Replaced by each setFriendRankingList call with the first page of friend rankers.
	 */
	private PagingList<Ranker> rankers_friend;

	PPTitle title;
	Button selectedLocation;
	TextView globalPlayerCount;
	TextView eventDateTxt;
	ViewSwitcher switcher;
	Button[] tabs;

	BitmapDrawable imgLoading;
	String formatTxtUnit;

	/**
	 * Member ids that PPFriendInfo reported as friend-requested. Never cleared here, so
	 * setGlobalList re-marks these rows after every reload.
	 */
	HashSet<Long> hashFriendRequested = new HashSet<Long>();

	/**
	 * Member ids that PPFriendInfo reported as now-friends; setGlobalList clears this set each
	 * time it rebuilds the global rows.
	 */
	HashSet<Long> hashDoneFriend = new HashSet<Long>();

	int tabIdx = 0;
	PPLBAdapter adapterGlobal;
	PPLBAdapter adapterFrnd;
	/** Whether the PPFriendInfo last opened came from the global list, not the friend list. */
	boolean isFriendInfoFromGlobal = true;
	ImageView periodLoadingImage;

	LeaderboardParam lbParam;

	// State data

	long periodSrl = -1;
	/**
	 * Sentinel meaning no county was explicitly chosen. generateLeaderbodParam then queries by the
	 * device area name, or falls back to county 9999 when there is none.
	 */
	static final int countyCdDefault = -100;

	/**
	 * Besides the sentinel, 0 selects the global text, 9999 the app location, and any other value
	 * is a real county srl from PPSelectDistrict.
	 */
	int countySrl = countyCdDefault;

	String areaName = null;
	long boardSrl = -1;
	boolean useGeo = false;
	String boardName = "";
	App app;
	/**
	 * Both values are taken once, when the activity instance is constructed. loadData and
	 * loadPeriodData branch on isLoggedIn, while the share button and click handlers call
	 * isAnonyUser() and isEmailAuthMember() again.
	 */
	boolean isAnonymous = isAnonyUser();
	boolean isLoggedIn = PPCore.getInstance().isLoggedIn();
	/**
	 * Stays -1 when logged out, so RankingMember.isMe matches no row unless a member id is -1.
	 */
	long loggedInMemberId = -1;
	/**
	 * Set from the global Scores. getSnsPostContent only builds text when this is positive.
	 */
	long myRank = -1;
	long totalPlayers = -1;
	boolean isTopOfWhitelabeling = false;
	long appId;

	/**
	 * getAndSet makes setGeoInfo act only once, although setGlobalScore calls it on every load of
	 * a geo-enabled board.
	 */
	private AtomicBoolean isGeoInfoSet = new AtomicBoolean(false);

	/**
	 * Reveals the location button and picks the starting county mode: the sentinel when an area
	 * name is known, otherwise 9999 (app location). It also wires the button to the district
	 * picker.
	 */
	private void setGeoInfo() {

		if (!isGeoInfoSet.getAndSet(true)) {
			selectedLocation.setVisibility(View.VISIBLE);
			areaName = PPCore.getInstance().getAreaName();
			if (areaName != null) {
				countySrl = countyCdDefault;
			} else {
				countySrl = 9999;
			}
			selectedLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openSelectDistrictActivity();
				}
			});
		}
	}

	/**
	 * SNS callbacks shared by the find-friend dialog, the share sheet and onActivityResult.
	 * Anonymous users leave the leaderboard when the flow moves to the find or post screen.
	 */
	private SnsLoginAdapter snsLoginCb = new SnsLoginAdapter() {
		@Override
		public void onMoveToFindScreen() {
			if (isAnonymous) {
				exit(PPLeaderBoard.this, false);
			}
		}

		@Override
		public void onMoveToPostScreen() {
			if (isAnonymous) {
				exit(PPLeaderBoard.this, false);
			}
		}

		@Override
		public String getSnsPostContent() {
			String postContent = "";
			// Stays empty until the composite load has stored app and the player has a rank. A
			// value above 50 from Utility.getAbsRatio selects the "lower" wording instead of the
			// "upper" one.
			if (app != null && myRank > 0) {
				postContent = getString(Utility.getAbsRatio(myRank, totalPlayers) > 50 ? R.string.pp_post_sns_lb_lower
						: R.string.pp_post_sns_lb_upper, app.getAppTitle(),
						myRank, Utility.getRatioTitle(myRank, totalPlayers,
								getResources()), Utility.convertRankToRatio(
								myRank, totalPlayers), app.getShortShopUrl());
			}
			return postContent;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A missing extras bundle leaves isTopOfWhitelabeling false.
		super.onCreate(savedInstanceState);

		if (getIntent().getExtras() != null) {
			isTopOfWhitelabeling = getIntent().getExtras().getBoolean(
					"WHITELABEL_TOP", false);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 2 is the find-friend dialog, 3 the share sheet, DIAG_SHARE_SNS a confirmation that
		// opens 3 on the positive button; any other id goes to the superclass.
		return id == 2 ? UIHelper.findFriend(this, snsLoginCb)
				: id == 3 ? getPostSnsActionSheet(snsLoginCb)
						: id == DIAG_SHARE_SNS ? UIHelper.makeConfirmDiag(this,
								getString(R.string.pp_share_sns_confirm), true,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											showDialog(3);
											break;
										}
									}
								}, R.string.pp_confirm) : super
								.onCreateDialog(id);
	}

	/**
	 * Chinese SNS mode offers WEIBO and KAIXIN, otherwise FB and TWT. A service that is not yet
	 * connected opens its login with request 1123401; a connected one goes straight to posting.
	 */
	private Dialog getPostSnsActionSheet(final SnsLoginAdapter snsLoginCb) {
		int shareTypesId;
		final SnsService[] svcArray;
		if (PPCore.getInstance().isUsingChineseSNS()) {
			shareTypesId = R.array.pp_share_types_chinese;
			svcArray = new SnsService[] { SnsService.WEIBO, SnsService.KAIXIN };
		} else {
			shareTypesId = R.array.pp_share_types;
			svcArray = new SnsService[] { SnsService.FB, SnsService.TWT };
		}
		return UIHelper.makeActionSheet(this, R.string.pp_share,
				shareTypesId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The which index maps into svcArray, so the order of this array must
						// match the order of the entries in the string array resource.
						SnsService svc = svcArray[which];
						// The null check sends a null entry to openSnsPost instead of the login
						// screen.
						if (svc != null
								&& !PPCore.getInstance().isSnsConnected(svc))
							SnsLoginHelper.openSnsLogin(PPLeaderBoard.this,
									svc, 1123401);
						else
							UIHelper.openSnsPost(PPLeaderBoard.this, svc,
									snsLoginCb);
					}
				});
	}

	@Override
	int getContentId() {
		return R.layout.pp_leader_board;
	}

	@Override
	boolean useFooter() {
		return true;
	}

	@Override
	public int getFooterId() {
		return R.layout.pp_leader_board_footer;
	}

	@Override
	void init() {
		setWidget();

		// setWidget runs first because the adapters it creates are cleared and filled by loadData
		// below.
		appId = getIntent().getExtras().getLong("APP_ID");
		// A LeaderboardMenu extra supplies board srl, geo flag and title. Without it only
		// BOARD_SRL is read, useGeo keeps false and the generic title is used until setGlobalScore
		// replaces it.
		LeaderboardMenu board = (LeaderboardMenu) getIntent().getExtras().get(
				"BOARD");
		if (board != null) {
			boardSrl = board.getBoardSrl();
			useGeo = board.isUseGeo();
			boardName = board.getMenuName();
			setTitle(boardName);
		} else {
			boardSrl = getIntent().getExtras().getLong("BOARD_SRL");
			setTitle(getString(R.string.pp_leaderboard));
		}

		if (PPCore.getInstance().isLoggedIn()) {
			// Used by RankingMember.isMe to highlight the player's own rows.
			loggedInMemberId = PPCore.getInstance().getMemerId();
		}

		// lbParam has to exist before loadData, because makeReq reads it.
		lbParam = generateLeaderbodParam();
		loadData();
	}

	private void setWidget() {
		title = (PPTitle) findViewById(R.id.pp_title);

		formatTxtUnit = "%,d%s";

		imgLoading = Utility.getBitmapDrawable(
				R.drawable.pp_loading_icon_small, getResources());
		// defaultIcon and imgLoading must be set before any RankingMember is built, since its
		// constructor passes both to PPUrlImage.
		defaultIcon = Utility.getBitmapDrawable(
				R.drawable.pp_user_icon_small, getResources());

		// Index 0 puts the period tab bar above the rest of the title screen content.
		View eventTab = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.pp_leader_board_period_tab, null);
		((ViewGroup) findViewById(R.id.pp_title_screen_main)).addView(eventTab,
				0);
		eventDateTxt = (TextView) findViewById(R.id.pp_lb_evnt_date);

		selectedLocation = (Button) findViewById(R.id.selectedlocation);
		globalPlayerCount = (TextView) findViewById(R.id.pp_lb_rank_txt_total);
		frndTxt = (TextView) findViewById(R.id.pp_lb_rank_txt_frnd);
		switcher = (ViewSwitcher) findViewById(R.id.pp_lb_sub_period);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.pp_title_screen_content);
		// Together with the call below on the same view, this leaves only the top padding: bottom
		// is zeroed here, left and right there.
		contentLayout.setPadding(contentLayout.getPaddingLeft(),
				contentLayout.getPaddingTop(), contentLayout.getPaddingRight(),
				0);

		setShareButton();

		// One listener per list; isGlobal tells onItemClick which adapter to read the tapped row
		// from.
		OnItemClickListenerEx onGlobalClickListener = new OnItemClickListenerEx();
		OnItemClickListenerEx onFrndClickListener = new OnItemClickListenerEx();
		onFrndClickListener.isGlobal = false;
		onGlobalClickListener.isGlobal = true;

		friendList = (RoundedRectListView) findViewById(R.id.pp_lb_rank_friend_list);
		adapterFrnd = new PPLBAdapter(getApplicationContext());
		friendList.setAdapter(adapterFrnd);
		adapterFrnd.setListViewHeightAutoChange(friendList);
		adapterFrnd.addEmptyGoneView(frndTxt);
		friendList.setOnItemClickListener(onFrndClickListener);

		globalList = (RoundedRectListView) findViewById(R.id.pp_lb_rank_total_list);
		adapterGlobal = new PPLBAdapter(getApplicationContext());
		globalList.setAdapter(adapterGlobal);
		adapterGlobal.setListViewHeightAutoChange(globalList);
		adapterGlobal.addEmptyGoneView(globalPlayerCount);
		globalList.setOnItemClickListener(onGlobalClickListener);

		final View titleScreenContent = findViewById(R.id.pp_title_screen_content);
		titleScreenContent.setPadding(0,
				titleScreenContent.getPaddingTop(), 0,
				titleScreenContent.getPaddingBottom());
	}

	/**
	 * Anonymous users get a find-friend button (request 1123922) and a share button relabelled as
	 * a profile change (request 1123923); both open the anonymous merge. Email members get share,
	 * which opens dialog 3. A logged-out user gets no share handler here.
	 */
	private void setShareButton() {
		Button shareBtn = (Button) findViewById(R.id.pp_lb_footer_share);
		if (isAnonyUser()) {
			Button findFrndBtn = (Button) findViewById(R.id.pp_anony_find_frnd);
			findFrndBtn.setVisibility(View.VISIBLE);
			findFrndBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.openAnonymousMerge(PPLeaderBoard.this, 1123922, null,
							PPCore.getInstance().getLoginMember().getNickname());
				}
			});

			shareBtn.setText(getString(R.string.pp_profile_change));
			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.openAnonymousMerge(PPLeaderBoard.this, 1123923, null,
							PPCore.getInstance().getLoginMember().getNickname());
				}
			});
		} else if (isEmailAuthMember()) {
			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(3);
				}
			});
		}
	}

	/**
	 * Logged out returns false for both this and isEmailAuthMember, so a user is at most one of
	 * anonymous or email member.
	 */
	private boolean isAnonyUser() {
		return (PPCore.getInstance().isLoggedIn()
				&& PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y ? true
				: false);
	}

	private boolean isEmailAuthMember() {
		return (PPCore.getInstance().isLoggedIn()
				&& PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.N ? true
				: false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// SNS login results are consumed first; only other results reach the request-code switch.
		if (SnsLoginHelper.handleActivityResult(requestCode, resultCode, data,
				this, snsLoginCb)) {
			// valid result
		} else {
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 1123304: {

					District district = data.getExtras().getParcelable(
							"county");

					// Overwritten by every branch of the switch below, which chooses by district
					// srl rather than county srl.
					countySrl = (int) district.getCountySrl();

					// Example: district srl 12 in county srl 3 takes the default branch, sets
					// countySrl to 3 and shows the district and county names together.
					switch (district.getDistrictSrl()) {
					case countyCdDefault:
						countySrl = countyCdDefault;
						setLocationBtnText(null, null);
						break;
					case 0:
						countySrl = 0;
						setLocationBtnText(district.getDistrictName(), null);
						break;
					case 9999: // 앱위치 선택시에는 국가정보를 9999로 설정한다.
						countySrl = 9999;
						setLocationBtnText(district.getDistrictName(), null);
						break;

					default:
						countySrl = (int) district.getCountySrl();
						setLocationBtnText(district.getDistrictName(),
								district.getCountyName());
						break;
					}

					// countySrl changed, so the params are rebuilt before the full reload.
					lbParam = generateLeaderbodParam();
					loadData();
					break;
				}
				// After a merge started from the find-friend button, opens friends-of-friends and
				// closes this screen.
				case 1123922: {
					Intent intent = new Intent(this, PPFriendsFriends.class);
					startActivityForResult(intent, 1123777);

					exit(this, false);
					break;
				}
				// After a merge started from the own row or the profile-change button, closes this
				// screen and opens the Me tab of the dashboard.
				case 1123923: {
					exit(this, false);
					UIHelper.openDashboard(this, BrareNoMain.TabId.Me);
					break;
				}
				// After a merge started from another player's row, refreshes the top status name
				// (failures are ignored) and reloads the lists.
				case 1123928: {
					TextView topTitle = (TextView) findViewById(R.id.pp_top_status_text);
					if (topTitle != null) {
						try {
							topTitle.setText(UIHelper
									.getUserName(getApplicationContext()));
						} catch (Exception e) {
						}
					}
					loadData();
					break;
				}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);

			// Handled for any result code. LIST_POSITION echoes the position onItemClick sent.
			// Nonzero REQUEST_FRIEND and DONE_REQUEST_FRIEND ids are recorded and applied to that
			// row.
			if (requestCode == 1124002) {
				if (data != null) {
					int listPosition = data.getIntExtra(
							"LIST_POSITION", -1);
					if (listPosition >= 0) {
						long friendRequested = data.getLongExtra(
								"REQUEST_FRIEND", 0L);
						if (friendRequested != 0L)
							hashFriendRequested.add(friendRequested);

						long doneFriend = data.getLongExtra(
								"DONE_REQUEST_FRIEND", 0L);
						if (doneFriend != 0L)
							hashDoneFriend.add(doneFriend);

						// The list that opened PPFriendInfo decides which adapter the position
						// indexes into.
						PPLBAdapter adapter = isFriendInfoFromGlobal ? adapterGlobal : adapterFrnd;
						RankingMember rankingMember = (RankingMember) adapter
								.getItem(listPosition);
						if (rankingMember != null) {
							if (friendRequested != 0L)
								rankingMember.setFriendRequested(true);
							if (doneFriend != 0L)
								rankingMember.setIsDoneFriend(true);

							// The list is redrawn only when at least one flag changed.
							if (friendRequested != 0L || doneFriend != 0L)
								adapter.notifyDataSetChanged();
						}
					}
				}
			}

		}
	}

	/**
	 * Shows the full loading splash and empties both lists before any request. Only a success
	 * callback stops the splash; errors go to gotoError.
	 */
	private void loadData() {
		showLoadingSplash();

		adapterGlobal.clear();
		adapterFrnd.clear();

		// Captured once so the callback reads the "frnd" result only when makeReq was asked to
		// include that item.
		final boolean isEmailAuthMember = isEmailAuthMember();
		if (!isLoggedIn) {
			adapterFrnd.notifyDataSetChanged();

			// A logged-out user gets global rankings only; NonLoggedInUserCallback fills the list
			// and stops the splash.
			PPCore.getInstance().listLeaderboardRankInGlobal(
					new NonLoggedInUserCallback(), lbParam,
					new PagingParam(0));
		} else {
			PPCore.getInstance().executeCompositeReq(
					new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
						@Override
						public void onSuccess(
								Map<String, CompositeRespItem> result) {
							// Stored for getSnsPostContent; only this initial load requests app
							// info.
							app = (App) result.get(reqKeyApp)
									.getResultObject();
							if (isEmailAuthMember) {
								setFriendRankingList((Scores) result.get(
										reqKeyFrnd).getResultObject());
							} else {
								adapterFrnd.clear();
								adapterFrnd.notifyDataSetChanged();
							}

							setGlobalScore((Scores) result.get(reqKeyTotal)
									.getResultObject());
							stopLoadingSplash();

						}

						@Override
						public void onError(Throwable e) {
							gotoError(e);
						}
					}, makeReq(isEmailAuthMember, true), null);
		}
	}

	/**
	 * The sentinel county queries by area name, or by county 9999 when there is none. Any other
	 * countySrl (0, 9999 or a real county) is sent as is. The period is sent only once periodSrl
	 * is 0 or more, after a response or a tab set it.
	 */
	private LeaderboardParam generateLeaderbodParam() {
		LeaderboardParam params = new LeaderboardParam();
		switch (countySrl) {
		case countyCdDefault: {
			// This local shadows the areaName field and leaves it unchanged.
			String areaName = PPCore.getInstance().getAreaName();
			if (areaName != null) {
				params.setAddr(areaName);
			} else {
				params.setCounty(9999); // 국가 정보가 없으면 글로벌로 설정
			}
			break;
		}
		default: {
			params.setCounty(countySrl);
			break;
		}
		}

		if (periodSrl >= 0) {
			params.setPeriodSrl(periodSrl);
		}
		params.setBoardSrl(boardSrl);
		params.setAppId(appId);
		return params;
	}

	/**
	 * These keys link each request item in makeReq to its entry in the result map read by the
	 * callbacks.
	 */
	final String reqKeyTotal = "total";
	final String reqKeyFrnd = "frnd";
	final String reqKeyApp = "app";

	/**
	 * Always requests the first page of global rankings. The friend item is added only for email
	 * members and the app info only when includeAppInfo is true. The global and friend items share
	 * one map: lbParam fields plus first-page paging.
	 */
	private CompositeUrlRequest makeReq(boolean isEmailAuth, boolean includeAppInfo) {
		CompositeUrlRequest compReq = new CompositeUrlRequest(HttpMethod.GET);
		PagingParam paging = new PagingParam(0);

		Map<String, Object> reqParams = lbParam.toMap();
		reqParams.putAll(paging.toMap());

		compReq.addReqItem(new CompositeReqItem(reqKeyTotal,
				RequestFactory.APP_LB_GLOBAL_LOGIN, reqParams));

		if (isEmailAuth) {
			compReq.addReqItem(new CompositeReqItem(reqKeyFrnd,
					RequestFactory.APP_LB_FRIEND, reqParams));
		}

		if (includeAppInfo) {
			compReq.addReqItem(new CompositeReqItem(reqKeyApp,
					RequestFactory.APP_INFO, Util.newMap("app_id", appId,
							"device_cd", "ANDROID")));
		}

		return compReq;
	}

	/**
	 * Reloads after a tab switch using the current board and period. The switcher's inline loading
	 * view is used instead of the full splash, and no app info is requested.
	 */
	private void loadPeriodData() {
		lbParam = generateLeaderbodParam();

		if (!isLoggedIn) {
			PPCore.getInstance().listLeaderboardRankInGlobal(
					new NonLoggedInUserCallback() {
						@Override
						public void onPrepare() {
							showPeriodLoading();
							friendList.setVisibility(View.GONE);
							globalList.setVisibility(View.GONE);
						}

						@Override
						public void onError(Throwable e) {
							stopPeriodLoading();
							super.onError(e);
						}

						@Override
						public void onSuccess(Scores result) {
							super.onSuccess(result);
							friendList.setVisibility(View.VISIBLE);
							globalList.setVisibility(View.VISIBLE);
							stopPeriodLoading();
						}
					}, lbParam, new PagingParam(0));
		} else {
			CompositeUrlRequest compReq = makeReq(isEmailAuthMember(), false);
			PPCore.getInstance().executeCompositeReq(
					new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
						@Override
						public void onPrepare() {
							showPeriodLoading();
						}

						@Override
						public void onError(Throwable e) {
							stopPeriodLoading();
							gotoError(e);
						}

						@Override
						public void onSuccess(
								Map<String, CompositeRespItem> result) {
							if (isEmailAuthMember())
								setFriendRankingList((Scores) result.get(
										reqKeyFrnd).getResultObject());
							setGlobalScore((Scores) result.get(reqKeyTotal)
									.getResultObject());
							// Posted so the scroll runs after the new rows are laid out; smooth
							// scrolling is off so the jump to the top is immediate.
							final ScrollView v = (ScrollView) findViewById(R.id.pp_loaded);
							v.post(new Runnable() {
								@Override
								public void run() {
									v.setSmoothScrollingEnabled(false);
									v.scrollTo(0, 0);
								}
							});
							stopPeriodLoading();
							frndTxt.requestFocus();
						}
					}, compReq, null);
		}
	}

	/**
	 * Each showNext here is paired with showPrevious in stopPeriodLoading, which both success and
	 * error paths call; an unpaired call leaves the switcher on the wrong child.
	 */
	protected void showPeriodLoading() {
		switcher.showNext();
		findViewById(R.id.pp_lb_sub_period).requestLayout();
	}

	protected void stopPeriodLoading() {
		findViewById(R.id.pp_lb_sub_data).invalidate();
		switcher.showPrevious();
		scrollToTop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	@Override
	protected void reloadData() {
		loadData();
	}

	/**
	 * Callback for logged-out users, who only receive global rankings.
	 */
	class NonLoggedInUserCallback extends ApiCallbackAdapter<Scores> {

		@Override
		public void onError(Throwable e) {
			gotoError(e);
		}

		@Override
		public void onSuccess(Scores result) {
			setGlobalScore(result);
			stopLoadingSplash();
		}
	}

	/**
	 * Stores rank, total and periodSrl from the response, fills the global list, then refreshes
	 * the board's geo flag and name, the event header and the footer.
	 */
	private void setGlobalScore(final Scores score) {
		myRank = score.getMyRanking();
		totalPlayers = score.getRankers().getTotal();
		// Taken from every response, so later params carry the period the server returned.
		periodSrl = score.getPeriodSrl();
		setGlobalList(score, myRank, totalPlayers);

		useGeo = YN.getBoolean(score.getBoard().getUseGeoYn());
		boardName = score.getBoard().getName();

		if (useGeo) {
			setGeoInfo();
		}
		setTitle(boardName);

		// 현재 이벤트 섹션을 갱신
		if (!headerLoaded) {
			setEventHeader(score);
			headerLoaded = true;
		}
		// In area or app-location mode the button shows the county name from the response; an
		// explicit choice keeps the text set in onActivityResult.
		if (useGeo
				&& (countySrl == 9999 || countySrl == countyCdDefault)) {
			setLocationBtnText(score.getCountyName(), null);
		}

		setFooter(score, myRank, totalPlayers);
	}

	boolean headerLoaded = false;

	/**
	 * Text is chosen by countySrl, not by the arguments alone. The sentinel ignores both names,
	 * and 9999 uses districtName only. Example: county 5 with "North" and "East" gives "North
	 * East". The result is wrapped in pp_leaderboardname_format, except in sentinel mode with no
	 * area name.
	 */
	private void setLocationBtnText(String districtName, String countyName) {

		String text;
		switch (countySrl) {
		case countyCdDefault: {
			text = getString(R.string.pp_district_current_position_f,
					Utility.getAreaNameTxt(getResources()));
			break;
		}
		case 0: {
			text = getString(R.string.pp_district_global);
			break;
		}
		case 9999: {
			text = districtName;
			break;
		}
		default: {
			text = districtName + " " + countyName;
			break;
		}

		}

		// 지역정보가 없고 , 앱위치에 대한 버튼 일때.
		if (countySrl == countyCdDefault
				&& PPCore.getInstance().getAreaName() == null) {
			selectedLocation.setText(text);
		} else {
			selectedLocation.setText(getString(
					R.string.pp_leaderboardname_format, text));
		}
	}

	private void setGlobalList(Scores score, long myPosition, long totalPlayers) {
		// The plural form comes from Utility.getPPQuantity of the total, and the string is then
		// formatted with the total itself.
		String strQuanText = getApplicationContext()
				.getResources()
				.getQuantityString(R.plurals.pp_rankingintotal,
						Utility.getPPQuantity(totalPlayers));
		globalPlayerCount.setText(String.format(strQuanText, totalPlayers));

		rankers_global = score.getRankers();

		String unit = score.getUnit();
		adapterGlobal.clear();
		hashDoneFriend.clear();
		// Rows for friend-requested ids are re-marked from hashFriendRequested; rows with DONE
		// flags are not restored here.
		for (Ranker ranker : rankers_global.getList()) {
			RankingMember item = new RankingMember(ranker, unit);
			if (hashFriendRequested.size() > 0
					&& hashFriendRequested.contains(item.getRanker()
							.getMemberId())) {
				item.setFriendRequested(true);
			}
			adapterGlobal.add(item);
		}

		adapterGlobal.setPagingParam(rankers_global.nextPageParam());
		// Loads more pages with the current lbParam. WrappedApiCallback passes only the Scores'
		// rankers to the adapter callback, which adds rankers below rank 1000 and does not check
		// hashFriendRequested. The footer is refreshed from each page's own ranking.
		adapterGlobal.setOnMoreListener(new OnMoreListener() {
			@Override
			public void onMore(PagingParam nextPagingParam) {
				PPCore.getInstance().listLeaderboardRankInGlobal(
						new WrappedApiCallback<PagingList<Ranker>, Scores>(
								adapterGlobal.new MoreApiCallback<Ranker>() {
									@Override
									public void addItem(List<Ranker> list) {
										for (Ranker ranker : list) {
											if (checkLimit(ranker))
												adapterGlobal
														.add(new RankingMember(
																ranker, unit));
										}
									}
								}) {
							@Override
							public void onSuccess(Scores result) {
								getOrignial().onSuccess(result.getRankers());
								setFooter(result, result.getMyRanking(), result
										.getRankers().getTotal());
							}
						}, lbParam, nextPagingParam);
			}
		});
		adapterGlobal.notifyDataSetChanged();

		// The pp_empty layout is shown when the board has no rankers at all.
		if (score.getRankers().getTotal() < 1) {
			((LinearLayout) findViewById(R.id.pp_empty))
					.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.pp_empty).setVisibility(View.GONE);
		}
	}

	/**
	 * The footer is shown only when the player is ranked (rank above 0). Example: rank 7, score
	 * "1,200" and unit "pt" give "7", the rank label, a newline, then "1,200pt". For logged-in
	 * users the profile image is resized to the view's size at load time.
	 */
	private void setFooter(Scores score, long myPosition, long totalPlayers) {
		if (score.getMyRanking() > 0) {
			((TextView) findViewById(R.id.pp_lb_footer_rank)).setText(score
					.getMyRanking()
					+ getString(R.string.pp_rank)
					+ '\n'
					+ score.getMyScoreFmt() + score.getUnit());
			((TextView) findViewById(R.id.pp_lb_footer_top)).setText(Utility
					.getRatioTitle(myPosition, totalPlayers, getResources()));
			Utility.applyFormatArg((TextView) findViewById(R.id.pp_lb_footer_rate), 
					Utility.convertRankToRatio(myPosition, totalPlayers));

			findViewById(R.id.pp_title_screen_footer)
					.setVisibility(View.VISIBLE);

			if (PPCore.getInstance().isLoggedIn()) {
				ImageGetter.getImage(new ImageCallbackAdapter() {
					@Override
					public void onLoad(Bitmap content) {
						final ImageView iv = (ImageView) findViewById(R.id.pp_lb_footer_image);
						Bitmap resize = ImageGetter.resize(content, null,
								new int[] { iv.getHeight(), iv.getWidth() });
						iv.setBackgroundDrawable(new BitmapDrawable(resize));
					}
				}, PPCore.getInstance().getLoginMember().getProfileImgUrl(),
						true);
			}
		} else {
			findViewById(R.id.pp_title_screen_footer).setVisibility(View.GONE);
		}
	}

	/**
	 * An active event shows its date range instead of tabs. Otherwise tabs come from family boards
	 * when Util.isTapSonic is true, or from periods. They are hidden for fewer than 2 periods or
	 * for 0 family boards.
	 */
	private void setEventHeader(Scores score) {
		ScoreBoardEvent event = score.getBoard().getActiveEvent();

		final LinearLayout eventTab = (LinearLayout) findViewById(R.id.pp_lb_event_tab);
		if (event != null) {
			Utility.applyFormatArg(eventDateTxt, event.getStartDate(),
					event.getEndDate());
			eventDateTxt.setVisibility(View.VISIBLE);
		} else {
			setTitle(boardName);

			// Tapsonic 인 경우에는 섹션스코어에 대한 정보를 표시한다.
			final ArrayList<SectionItem> sections = generateSectionItems(score);

			final BtnSelectProcessor btnProcessor = generateBtnProcessor();

			if (!Util.isTapSonic(PPCore.getInstance().getConfig().targetServer,
					appId) && sections.size() < 2) {
				eventTab.setVisibility(View.GONE);
			} else if (Util.isTapSonic(PPCore.getInstance().getConfig().targetServer,
					appId)
					&& sections.size() == 0) {
				eventTab.setVisibility(View.GONE);
			} else {

				// Example: 3 sections get backgrounds segment1, segment2, segment3. A single
				// section takes segment1 because index 0 is checked first.
				final int sectionSize = sections.size();
				Button btn;
				tabs = new Button[sectionSize];
				// Tapping a tab selects it and deselects every other, then passes its srl tag to
				// the processor.
				View.OnClickListener btnClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (Button btn : tabs) {
							btn.setSelected(btn == v);
						}
						btnProcessor.process((Long) v.getTag());
					}
				};

				for (int idx = 0; idx < sectionSize; idx++) {
					SectionItem item = sections.get(idx);
					int bgResId = R.drawable.pp_segment2;
					if (idx == 0) {
						bgResId = R.drawable.pp_segment1;
					} else if (idx == sectionSize - 1) {
						bgResId = R.drawable.pp_segment3;
					}
					btn = createSectionBtn(btnClickListener, item, bgResId);

					tabs[idx] = btn;
					eventTab.addView(btn);
				}
				eventTab.invalidate();
			}
		}

	}

	/**
	 * isDefault marks the tab selected at creation; getTag is the srl stored on the button and
	 * passed to BtnSelectProcessor.
	 */
	interface SectionItem {
		boolean isDefault();

		String getTitle();

		long getTag();
	}

	interface BtnSelectProcessor {
		/**
		 * 선택된 버튼에서 발생하는 명령을 처리함
		 * 
		 * @param srl
		 */
		void process(long srl);
	}

	/**
	 * When Util.isTapSonic is true a tab selects a board srl, otherwise a period srl. Both reload
	 * only when the value changes, so tapping the selected tab does nothing.
	 */
	private BtnSelectProcessor generateBtnProcessor() {

		return Util.isTapSonic(PPCore.getInstance().getConfig().targetServer,
				appId) ? new BtnSelectProcessor() {

			@Override
			public void process(long srl) {
				if (boardSrl != srl) {
					boardSrl = srl;
					loadPeriodData();
				}
			}

		} : new BtnSelectProcessor() {
			@Override
			public void process(long srl) {
				if (periodSrl != srl) {
					periodSrl = srl;
					loadPeriodData();
				}
			}
		};
	}

	/**
	 * The periods come from the first event in the board, which this code expects to exist. Each
	 * family item records the current boardSrl to decide which tab starts selected.
	 */
	private ArrayList<SectionItem> generateSectionItems(Scores score) {
		ArrayList<SectionItem> sections = new ArrayList<SectionItem>();
		if (Util.isTapSonic(PPCore.getInstance().getConfig().targetServer,
				appId)) {
			List<Leaderboard.FamilyBoard> boards = score.getBoard().getFamilies();
			if (boards != null) {
				for (Leaderboard.FamilyBoard board : boards)
					sections.add(new FamilySectionItem(board, boardSrl));
			}
		} else {
			List<ScoreBoardEventPeriod> periods = score.getBoard().getEvents()
					.get(0).getPeriod();
			for (ScoreBoardEventPeriod p : periods) {
				sections.add(new PerioidSectionItem(p));
			}
		}

		return sections;
	}

	private Button createSectionBtn(View.OnClickListener btnClickListener,
			SectionItem item, int bgResId) {
		Button btn = new Button(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// With FILL_PARENT width and weight 1 on every tab, the tabs share the row equally.
		params.weight = 1;

		btn.setLayoutParams(params);
		btn.setText(item.getTitle());
		btn.setTextAppearance(getApplicationContext(),
				R.style.pp_leaderboard_period_btn_text);
		btn.setEllipsize(TextUtils.TruncateAt.END);
		btn.setSingleLine();
		// The long srl is boxed to Long here, which the (Long) cast in the click listener relies
		// on.
		btn.setTag(item.getTag());
		// Set after setTextAppearance, so this pixel size overrides any size from the style.
		btn.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				getApplicationContext().getResources().getDimensionPixelSize(
						R.dimen.pp_btn_lb_period));
		btn.setBackgroundResource(bgResId);

		if (item.isDefault()) {
			btn.setSelected(true);
		}
		btn.setOnClickListener(btnClickListener);
		return btn;
	}

	/**
	 * Looks up a string resource by name; for example, periodName "weekly" reads
	 * pp_lb_period_weekly. An unknown name gives identifier 0, and getString then throws
	 * Resources.NotFoundException.
	 */
	private String getPeriodText(String periodName) {
		final String resName = "pp_lb_period_" + periodName;
		return getString(getResources().getIdentifier(resName,
				"string", getApplicationContext().getPackageName()));
	}

	/**
	 * Tab backed by one event period; its tag is the period srl.
	 */
	class PerioidSectionItem implements SectionItem {
		ScoreBoardEventPeriod period;

		public PerioidSectionItem(

		ScoreBoardEventPeriod period) {
			this.period = period;
		}

		@Override
		public boolean isDefault() {
			return period.isDefault();
		}

		@Override
		public String getTitle() {
			return getPeriodText(period.getPeriodName());
		}

		@Override
		public long getTag() {
			return period.getPeriodSrl();
		}

	}

	/**
	 * Tab backed by one family board; its tag is that board's srl.
	 */
	class FamilySectionItem implements SectionItem {
		Leaderboard.FamilyBoard board;
		long curBoardSrl;

		public FamilySectionItem(Leaderboard.FamilyBoard familyBoard, long boardSrl) {
			this.board = familyBoard;
			this.curBoardSrl = boardSrl;

		}

		@Override
		public boolean isDefault() {
			return board.getBoardSrl() == curBoardSrl;
		}

		@Override
		public String getTitle() {
			return board.getBoardName();
		}

		@Override
		public long getTag() {
			return board.getBoardSrl();
		}

	}

	/**
	 * Same flow as setGlobalList for the friend list. Paging goes through listFriendRanking, and
	 * the footer is not updated from later pages.
	 */
	private void setFriendRankingList(Scores score) {
		final String strQuanText = getApplicationContext().getResources().getQuantityString(
				R.plurals.pp_rankinginfriends,
				Utility.getPPQuantity(score.getRankers().getTotal()));
		// The pluralized text is kept as frndTxt's tag before Utility.applyFormatArg is applied to
		// frndTxt with the friend total at the end.
		frndTxt.setTag(strQuanText);
		rankers_friend = score.getRankers();

		String unit = score.getUnit();

		adapterFrnd.clear();
		for (Ranker ranker : rankers_friend.getList()) {
			adapterFrnd.add(new RankingMember(ranker, score.getUnit()));
		}

		adapterFrnd.setPagingParam(rankers_friend.nextPageParam());
		adapterFrnd.setOnMoreListener(new OnMoreListener() {

			@Override
			public void onMore(PagingParam nextPagingParam) {
				PPCore.getInstance().listFriendRanking(
						new WrappedApiCallback<PagingList<Ranker>, Scores>(
								adapterFrnd.new MoreApiCallback<Ranker>() {
									@Override
									public void addItem(List<Ranker> list) {
										for (Ranker ranker : list) {
											if (checkLimit(ranker))
												adapterFrnd.add(new RankingMember(ranker, unit));
										}
									}
								}) {
							@Override
							public void onSuccess(Scores result) {
								getOrignial().onSuccess(result.getRankers());
							}
						}, lbParam, nextPagingParam);
			}
		});
		adapterFrnd.notifyDataSetChanged();

		Utility.applyFormatArg(frndTxt, score.getRankers().getTotal());
	}

	/**
	 * Used only for paged rows; first-page rows are added without this check.
	 */
	boolean checkLimit(Ranker ranker) {
		// only ranks below 1000 are added to the list
		return ranker.getRanking() < 1000;
	}

	/**
	 * One list row. Its profile icon object is created once per row. isFriend also turns true
	 * after PPFriendInfo reports a completed request.
	 */
	class RankingMember implements PPLB {

		Ranker ranker;
		boolean isFriendRequested = false;
		boolean isDoneFriend = false;
		PPImage icon;
		String unit;

		public RankingMember(Ranker ranker, String unit) {
			this.ranker = ranker;
			this.icon = new PPUrlImage(imgLoading, defaultIcon,
					ranker.getProfileImgUrl());
			this.unit = unit;
		}

		@Override
		public CharSequence getTopString() {
			return ranker.getNickname();
		}

		@Override
		public CharSequence getBottomString(Context ctx) {
			return ranker.getScoreFmt() + unit;
		}

		@Override
		public PPImage getIcon() {
			return icon;
		}

		@Override
		public long getRanking() {
			return ranker.getRanking();
		}

		@Override
		public String getPoint() {
			return ranker.getScoreFmt();
		}

		public String getUnit() {
			return unit;
		}

		@Override
		public boolean isMe() {
			return ranker.getMemberId() == loggedInMemberId;
		}

		public Ranker getRanker() {
			return ranker;
		}

		@Override
		public boolean isFriend() {
			return ranker.getFriendYn() == YN.Y || isDoneFriend;
		}

		@Override
		public boolean isFriendRequested() {
			return isFriendRequested;
		}

		public void setFriendRequested(boolean b) {
			isFriendRequested = b;
		}

		public void setIsDoneFriend(boolean b) {
			isDoneFriend = b;
		}
	}

	/**
	 * Row contract read by PPLBAdapter.setItemContent for rank, score, highlight and friend badge.
	 */
	interface PPLB extends PPCommonBaseItem {
		long getRanking();

		String getPoint();

		boolean isFriend();

		boolean isFriendRequested();

		boolean isMe();
	}

	/**
	 * The current countySrl is sent so the picker can start from it; the result comes back as
	 * request 1123304 in onActivityResult.
	 */
	private void openSelectDistrictActivity() {
		final Intent intent = new Intent(PPLeaderBoard.this,
				PPSelectDistrict.class);
		// 국가정보가 실제값일때는 기존 값으로 던져준다.

		intent.putExtra("county_srl", countySrl);

		intent.putExtra("WHITELABEL", isWhiteLabel);

		startActivityForResult(intent, 1123304);
	}

	/**
	 * Anonymous users always go to the anonymous merge: 1123923 from their own row, 1123928 from
	 * any other. Other users tapping their own row get the share confirmation. Any other row opens
	 * PPFriendInfo with its position, so onActivityResult can update that row.
	 */
	public class OnItemClickListenerEx implements AdapterView.OnItemClickListener {

		public boolean isGlobal = false;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PPLB pplb = null;
			if (isGlobal) {
				pplb = adapterGlobal.getItem(position);

			} else {
				pplb = adapterFrnd.getItem(position);
			}
			if (isAnonyUser()) {
				if (pplb != null && pplb.isMe()) {
					UIHelper.openAnonymousMerge(PPLeaderBoard.this, 1123923, null,
							PPCore.getInstance().getLoginMember().getNickname());
				} else {
					UIHelper.openAnonymousMerge(PPLeaderBoard.this, 1123928, null,
							PPCore.getInstance().getLoginMember().getNickname());
				}
			} else if (pplb != null && pplb.isMe()) {
				showDialog(DIAG_SHARE_SNS);
			} else {
				Object itemTemp = parent.getItemAtPosition(position);
				if (itemTemp instanceof RankingMember) {
					RankingMember item = (RankingMember) itemTemp;

					Intent intent = new Intent(getApplicationContext(),
							PPFriendInfo.class);
					intent.putExtra("MEMBER_NAME", item.getRanker()
							.getNickname());
					intent.putExtra("MEMBER_ID", item.getRanker()
							.getMemberId());
					intent.putExtra("LIST_POSITION", position);
					intent.putExtra("IS_FRIEND", item.isFriend());
					intent.putExtra("IS_FRIEND_REQUESTED",
							item.isFriendRequested());
					// Recorded so the PPFriendInfo result is applied to the same list's adapter.
					isFriendInfoFromGlobal = isGlobal;
					startActivityForResult(intent,
							1124002);
				}
			}
		}
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return isTopOfWhitelabeling;
	}

	BitmapDrawable defaultIcon;

	/**
	 * View holder cached in the row's tag, so the findViewById lookups run once per recycled row
	 * view.
	 */
	static class PPLBTag {
		final ImageView imageView;
		final ImageView friendImageView;
		final TextView name;
		final TextView point;
		final TextView ranking;

		PPLBTag(View view) {
			friendImageView = (ImageView) view.findViewById(R.id.pp_friend_image);
			imageView = (ImageView) view.findViewById(R.id.pp_image);
			name = (TextView) view.findViewById(R.id.pp_name);
			point = (TextView) view.findViewById(R.id.pp_point);
			ranking = (TextView) view.findViewById(R.id.pp_ranking);
		}
	}

	/**
	 * Colors and rank text sizes are resolved once per adapter.
	 */
	static class PPLBAdapter extends PPCommonBaseAdapter<PPLB> {
		int myRankColor;
		int defaultTextColor;

		int over100TextSize;
		int defaultTextSize;

		final static int HundredOfRank = 100;

		public PPLBAdapter(Context context) {
			super(context, R.layout.pp_row_leaderboard);
			this.myRankColor = getContext().getResources().getColor(R.color.pp_text_red);
			this.defaultTextColor = getContext().getResources().getColor(R.color.pp_text_default);

			int dpi = getContext().getResources().getDisplayMetrics().densityDpi;

			// Screens of 300 dpi or more scale both sizes by 0.75; for example, 40 px becomes 30.
			if (300 > dpi) {
				this.over100TextSize = getContext().getResources()
						.getDimensionPixelSize(R.dimen.pp_lb_score_text_over_100);

				this.defaultTextSize = getContext().getResources()
						.getDimensionPixelSize(R.dimen.pp_lb_score_text_under_100);
			} else {
				this.over100TextSize = (int) (getContext().getResources()
						.getDimensionPixelSize(R.dimen.pp_lb_score_text_over_100) * 0.75f);
				this.defaultTextSize = (int) (getContext().getResources()
						.getDimensionPixelSize(R.dimen.pp_lb_score_text_under_100) * 0.75f);
			}
		}

		@Override
		protected void setItemContent(int position, View v, PPLB p) {
			PPLBTag tag = (PPLBTag) v.getTag();
			if (tag == null) {
				tag = new PPLBTag(v);
				v.setTag(tag);
			}

			final long rank = p.getRanking();
			int textColor = p.isMe() ? myRankColor : defaultTextColor;
			TextView tt = tag.name;
			tt.setText(p.getTopString());
			tt.setTextColor(textColor);

			TextView bt = tag.point;
			bt.setTextColor(textColor);
			bt.setText(p.getBottomString(getContext()));

			TextView ranking = tag.ranking;

			// Example: rank 99 uses defaultTextSize, and rank 100 or higher uses over100TextSize.
			if (rank >= HundredOfRank) {
				ranking.setTextSize(TypedValue.COMPLEX_UNIT_PX, over100TextSize);
			} else {
				ranking.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
			}

			ranking.setTextColor(textColor);
			Utility.applyFormatArg(ranking, rank);

			PPImage icon = p.getIcon();
			// When a profile image finishes loading, the whole list is refreshed so the row
			// redraws with it.
			tag.imageView.setBackgroundDrawable(icon
					.getIcon(new OnImageLoadListener() {
						@Override
						public void onLoad(BitmapDrawable icon) {
							notifyDataSetChanged();
						}
					}));

			// 친구정보 표시
			if (p.isFriend()) {
				tag.friendImageView
						.setImageResource(R.drawable.pp_list_row_friend_offline);
			} else if (p.isFriendRequested()) {
				tag.friendImageView
						.setImageResource(R.drawable.pp_list_row_friend_request);
			} else {
				tag.friendImageView
						.setImageResource(R.drawable.pp_list_row_friend_bg);
			}
		}
	}
}

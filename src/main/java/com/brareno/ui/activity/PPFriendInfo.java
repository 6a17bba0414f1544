/*
 * Shows another member's profile and lets the logged-in user act on that relationship. init reads
 * the member id, name, friendship flag and list position from the launching intent. initUI then
 * sets up one of two layouts: a non-friend view with a friend-request button, or a friend view
 * with achievements, shared and exclusive games, friends of the friend, messaging and deletion.
 * initUI ends by calling reloadData. For non-friends, reloadData fetches a single member record;
 * for friends, it sends one composite request and passes its four results to the set* methods.
 * Dismissing a friend-request result dialog stores extras that onBackPressed returns to the
 * caller.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.FriendInfo;
import com.brareno.core.internal.model.FriendRequestResult;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Friend;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPAchievementInfo;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.PPFriendRequestItem;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameAdapterForMemberShipApp;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.PPPlayerInfo;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;
import java.util.Map;

public class PPFriendInfo extends PPTitleActivity {

	/**
	 * Assigned only in the friend branch of initUI, along with adapterFrndFrnds,
	 * frndOfFrndCountTv, deleteFrndBtn and the exclusive game adapter and list. The composite path
	 * of reloadData and the set* methods dereference them, so they must run only after that
	 * branch.
	 */
	PPAchievementInfo achvInfo;
	PPFriendRequestAdapter adapterFrndFrnds;
	PPGameAdapterForMemberShipApp commonGameAdapter;
	Button deleteFrndBtn;
	/**
	 * Member id from the MEMBER_ID extra. It is sent as frnd_id in every request and stored in the
	 * result extras.
	 */
	long friendId;
	String friendName;
	RoundedRectListView frndFrndList;
	TextView frndOfFrndCountTv;
	/**
	 * When true for a non-friend, initUI shows the request button already disabled.
	 */
	boolean isFriendRequested;
	/**
	 * Holds the inverse of the IS_FRIEND extra (see init). It is set to false after an
	 * auto-accepted request, which moves initUI to the friend layout.
	 */
	boolean isNotFriendOfLoginUser;
	/**
	 * Row index from the LIST_POSITION extra, or -1 when absent. It is sent back in resultExtras.
	 */
	int previousListPosition;
	Button requestFriendBtn;
	/**
	 * Stays null until a friend-request result dialog is dismissed. onBackPressed sets a result
	 * only when it is non-null.
	 */
	Bundle resultExtras;
	Button sendMsgBtn;
	private PPGameAdapter exclusiveGameAdapter;
	private RoundedRectListView commonGameLv;
	private RoundedRectListView exclusiveGameLv;

	/**
	 * Dialog ids for showDialog and onCreateDialog. Each adds one to the previous: 28 for delete,
	 * 29 and 30 for the two request results, and 31 for failure.
	 */
	final int DIAG_DELETE_FRIEND = 28;
	final int DIAG_REQUEST_FRIEND_RESULT_1 = DIAG_DELETE_FRIEND + 1;
	final int DIAG_REQUEST_FRIEND_RESULT_2 = DIAG_REQUEST_FRIEND_RESULT_1 + 1;
	final int DIAG_REQUEST_FRIEND_FAIL = DIAG_REQUEST_FRIEND_RESULT_2 + 1;

	/**
	 * Friends-of-friend total shown in the header. It starts from the server total and drops by
	 * one on each successful item button, so it can differ from the number of loaded rows.
	 */
	long frndOfFrndCountValue = 0;

	/**
	 * reloadData's onSuccess uses these keys to pick each part of the composite response. makeReq
	 * writes the same four strings as literals, so renaming only one side makes result.get return
	 * null and the following call throw.
	 */
	final String reqIdFrnd = "frnd";
	final String reqIdCommonGame = "frnd_common";
	final String reqIdUniqGame = "frnd_uniq";
	final String reqIdFrndFrnd = "frnd_frnd";

	@Override
	protected void reloadData() {
		// onSuccess stops the splash on both paths; onError passes to gotoError instead.
		showLoadingSplash();
		if (isNotFriendOfLoginUser) {
			// A non-friend's profile comes from a one-element member lookup rather than the
			// composite request.
			long[] memberIds = new long[1];
			memberIds[0] = friendId;
			PPImpl.getInstance().listMembers(memberIds, new ApiCallbackAdapter<List<MemberInfo>>() {
				@Override
				public void onError(Throwable e) {
					gotoError(e);
				}
				@Override
				public void onSuccess(List<MemberInfo> result) {
					// An empty result leaves the profile view as laid out and only stops the
					// splash.
					if (result.size() > 0) {
						final PPPlayerInfo pInfo = (PPPlayerInfo) findViewById(R.id.pp_friend_info);
						pInfo.setNonEditable();
						MemberInfo info = result.get(0);
						friendName = info.getNickname();
						pInfo.getNick().setText(friendName);;

                        if (isNotFriendOfLoginUser) {
                            pInfo.getFeeling().setText(R.string.pp_friend_info_not_friend);
                        }

						// Both image coordinates use the same big-profile size, so the requested
						// image is square.
						final int customImgCoordSize = getResources().getDimensionPixelSize(R.dimen.pp_img_profile_big);
	                    PPUrlImage img = new PPUrlImage(Utility.getBitmapDrawable(
	                            R.drawable.pp_loading_icon_default, getResources()), Utility
	                            .getBitmapDrawable(R.drawable.pp_user_icon_default, getResources()),
	                            info.getProfileImgUrl())
	                    .setCustomImageCoord(new int[] { customImgCoordSize, customImgCoordSize });
	                    // The drawable returned by getIcon is shown at once. onImageLoaded later
	                    // replaces it with the delivered bitmap.
	                    pInfo.getImage().setBackgroundDrawable(img.getIcon(new PPImageCallback() {
	                        @Override
	                        public void onImageLoaded(BitmapDrawable callback) {
	                            pInfo.getImage().setBackgroundDrawable(callback);
	                        }
	                    }));
					}
					stopLoadingSplash();
                } });

		} else {
            callApi(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
                @Override
                public void onError(Throwable e) {
                    gotoError(e);
                }

                @Override
                public void onSuccess(Map<String, CompositeRespItem> result) {
                    // setFriendInfo runs first because it assigns friendName, which
                    // setUniqGameInfo formats into its header.
                    setFriendInfo(result.get(reqIdFrnd));
                    @SuppressWarnings("unchecked")
                    PagingList<App> commonGames = (PagingList<App>) result.get(reqIdCommonGame)
                            .getResultObject();
                    setCommonGameInfo(commonGames);
                    @SuppressWarnings("unchecked")
                    PagingList<App> uniqGames = (PagingList<App>) result.get(reqIdUniqGame)
                            .getResultObject();
                    setUniqGameInfo(uniqGames);
                    @SuppressWarnings("unchecked")
                    PagingList<Friend> friends = (PagingList<Friend>) result.get(reqIdFrndFrnd)
                            .getResultObject();
                    setFrndFrnds(friends);

                    // The total counts games from both lists using server totals, not loaded rows:
                    // 3 shared plus 5 exclusive gives 8.
                    achvInfo.setTotalGameCount(commonGames.getTotal() + uniqGames.getTotal());
                    stopLoadingSplash();
                    }
            });
        }

	}

	private void callApi(ApiCallbackAdapter<Map<String, CompositeRespItem>> callback) {
        // The request is rebuilt on every call, so it always uses the current friendId.
        CompositeUrlRequest req = makeReq();
        PPCore.getInstance().executeCompositeReq(callback, req, null);
	}

	private CompositeUrlRequest makeReq() {
        CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
        // onSuccess reads all four entries without null checks. This flag marks the composite call
        // as needing every item to succeed.
        req.setShouldAllRequestSuccess(true);

        req.addReqItem(new CompositeReqItem("frnd",
                RequestFactory.FRND_INFO, Util.newMap("frnd_id", friendId)));
        req.addReqItem(new CompositeReqItem("frnd_common",
                RequestFactory.FRND_APPS, Util.newMap("frnd_id", friendId, "selector", "@common")));
        req.addReqItem(new CompositeReqItem("frnd_uniq",
                RequestFactory.FRND_APPS, Util
                .newMap("frnd_id", friendId, "selector", "@friendonly")));
        req.addReqItem(new CompositeReqItem("frnd_frnd",
                RequestFactory.FRND_FRNDS, Util.newMap("frnd_id", friendId)));
        return req;

	}

	void setCommonGameInfo(PagingList<App> apps) {
		// A new adapter is made on each call and installed on the list below, replacing any
		// earlier one.
		commonGameAdapter = new PPGameAdapterForMemberShipApp(PPFriendInfo.this);
		commonGameAdapter.clear();

		// Utility.getPPQuantity of the total picks the plural form; applyFormatArg then fills the
		// total into the chosen string.
		String strQuanText = getApplicationContext().getResources().getQuantityString(
				R.plurals.pp_sharedgames,
				Utility.getPPQuantity(apps.getTotal()));
		((TextView) findViewById(R.id.pp_sharedgames)).setText(strQuanText);
		Utility.applyFormatArg(((TextView) findViewById(R.id.pp_sharedgames)), apps.getTotal());
		for (App app : apps.getList()) {
			commonGameAdapter.add(app);
		}
		// Stores the next-page parameters. When the adapter asks for more, onMore fetches that
		// page and appends each returned app.
		commonGameAdapter.setPagingParam(apps.nextPageParam());
		commonGameAdapter.setOnMoreListener(new OnMoreListener() {
			@Override
			public void onMore(PagingParam nextPagingParam) {
		        PPCore.getInstance().getCommonGameList(commonGameAdapter.new MoreApiCallback<App>() {
                    @Override
                    public void addItem(List<App> list) {
                        for (App groupItem : list) {
                            commonGameAdapter.add(groupItem);
                        }
                    }
                }, friendId, nextPagingParam);
			}
		});
        commonGameLv = (RoundedRectListView)findViewById(R.id.pp_shared_gamelist);
	    // The click listener reads the commonGameAdapter field at click time, so it uses the
	    // latest adapter after a reload.
	    commonGameLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A game with neither achievements nor leaderboards has nothing to compare, so the
                // tap is ignored.
                if (commonGameAdapter.getItem(position).getApp().getAchievementYn() == YN.N
                        && commonGameAdapter.getItem(position).getApp().getLeaderboardYn() == YN.N) {
                    return;

                }

                // Opens the comparison screen for this friend and the tapped app, passing the ids
                // and titles as extras.
                Intent i = new Intent(PPFriendInfo.this, PPCompareFriend.class);
                i.putExtra("MEMBER_ID", friendId);
                i.putExtra("MEMBER_NAME", friendName);
                i.putExtra("APP_ID", commonGameAdapter.getItem(position).getApp().getAppId());
                i.putExtra("APP_TITLE", commonGameAdapter.getItem(position).getApp().getAppTitle());
                startActivityForResult(i, 1123777);
                }});

		// The adapter is attached only after items, paging and listeners are set up;
		// notifyDataSetChanged then refreshes the list.
		commonGameLv.setAdapter(commonGameAdapter);
		commonGameAdapter.setListViewHeightAutoChange(commonGameLv);
		commonGameAdapter.addEmptyGoneView(findViewById(R.id.pp_sharedgames));
		commonGameAdapter.notifyDataSetChanged();
	}

	void setUniqGameInfo(PagingList<App> apps) {
		// Unlike the shared list, this adapter is created once in initUI and cleared here before
		// new items are added.
		exclusiveGameAdapter.clear();

        String strQuanText = getApplicationContext().getResources().getQuantityString(
                R.plurals.pp_exclusivegames, Utility.getPPQuantity(apps.getTotal()));
        ((TextView) findViewById(R.id.pp_exclusivegames)).setText(strQuanText);

		// Takes two format arguments, the friend's name and the total, so friendName must already
		// be set.
		Utility.applyFormatArg(((TextView) findViewById(R.id.pp_exclusivegames)), friendName, apps.getTotal());
		for (App app : apps.getList()) {
			exclusiveGameAdapter.add(app);
		}
		exclusiveGameAdapter.setPagingParam(apps.nextPageParam());
		exclusiveGameAdapter.setOnMoreListener(new OnMoreListener() {
			@Override
			public void onMore(PagingParam nextPagingParam) {
				PPCore.getInstance().getExclusiveGameList(exclusiveGameAdapter.new MoreApiCallback<App>() {
					@Override
					public void addItem(List<App> list) {
						for (App groupItem : list) {
							exclusiveGameAdapter.add(groupItem);
						}
					}
				}, friendId, nextPagingParam);
			}
		});
		exclusiveGameAdapter.notifyDataSetChanged();
	}

	private void setFrndFrnds(PagingList<Friend> frnds) {
		// Set before notifyDataSetChanged so that the observer registered in initUI formats the
		// new total.
		frndOfFrndCountValue = frnds.getTotal();
		for (Friend frnd : frnds.getList()) {
			adapterFrndFrnds.add(frnd);
		}
		// As with the game lists, onMore fetches the next page of friends of the friend and
		// appends each one.
		adapterFrndFrnds.setPagingParam(frnds.nextPageParam());
		adapterFrndFrnds.setOnMoreListener(new OnMoreListener() {
			@Override
			public void onMore(PagingParam nextPagingParam) {
		        PPCore.getInstance().listFriendsOfFriends(adapterFrndFrnds.new MoreApiCallback<Friend>() {
                    @Override
                    public void addItem(List<Friend> list) {
                        for (Friend groupItem : list) {
                            adapterFrndFrnds.add(groupItem);
                        }
                    }
                }, friendId, nextPagingParam);
			}
		});
		// Runs the DataSetObserver, which hides the count label when the adapter is empty and
		// otherwise rewrites it.
		adapterFrndFrnds.notifyDataSetChanged();
	}

	void setFriendInfo(CompositeRespItem compositeRespItem) {
		final PPPlayerInfo pInfo = (PPPlayerInfo) findViewById(R.id.pp_friend_info);
		pInfo.setNonEditable();
		// The cast relies on the frnd item being a FRND_INFO request, as built in makeReq.
		FriendInfo info = (FriendInfo) compositeRespItem.getResultObject();

		final Friend frnd = info.getFriend();

		friendName = frnd.getNickname();
		pInfo.getNick().setText(friendName);;
		pInfo.getFeeling().setText(frnd.getFeeling());
		final int customImgCoordSize = getResources().getDimensionPixelSize(R.dimen.pp_img_profile_big);
        PPUrlImage img = new PPUrlImage(Utility.getBitmapDrawable(
                R.drawable.pp_loading_icon_default, getResources()), Utility
                .getBitmapDrawable(R.drawable.pp_user_icon_default, getResources()),
                frnd.getProfileImgUrl())
        .setCustomImageCoord(new int[] { customImgCoordSize, customImgCoordSize });
        pInfo.getImage().setBackgroundDrawable(img.getIcon(new PPImageCallback() {
            @Override
            public void onImageLoaded(BitmapDrawable callback) {
                pInfo.getImage().setBackgroundDrawable(callback);
            }
        }));

		MemberAchvSummary achv = info.getAchv();
		// Each pair is passed as total then earned points, and total then achieved count.
		achvInfo.setPoint(achv.getTotalPoint(), achv.getEarnedPoint()).setCount(achv.getTotalCount(), achv.getAchievedCount());

		// The friend's nickname fills the button label's format argument, ellipsized to fit.
		Utility.applyFormatArgWithEllipsize(sendMsgBtn, frnd.getNickname());
		sendMsgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(PPFriendInfo.this, PPMessageList.class);
				// Uses the member id from the response rather than friendId.
				i.putExtra("MEMBER_ID", frnd.getMemberId());
				i.putExtra("MEMBER_NAME", frnd.getNickname());
				startActivityForResult(i, 1123777);
			}
		});

		// The delete button label receives the same name; its click opens the DIAG_DELETE_FRIEND
		// dialog set in initUI.
		Utility.applyFormatArgWithEllipsize(deleteFrndBtn, friendName);
	}

	@Override
	void init() {
		// The launching intent must carry extras. A missing MEMBER_NAME gives null and a missing
		// MEMBER_ID gives 0.
		this.friendName = getIntent().getExtras().getString("MEMBER_NAME");
		setTitle(friendName);
		this.friendId = getIntent().getExtras().getLong("MEMBER_ID");
		// IS_FRIEND is read into this field and inverted below. If the extra is absent, getBoolean
		// returns false, so the field becomes true and the non-friend layout is used.
		this.isNotFriendOfLoginUser = getIntent().getExtras().getBoolean("IS_FRIEND");
		this.isFriendRequested = getIntent().getExtras().getBoolean("IS_FRIEND_REQUESTED");
		// Falls back to -1 when the caller gave no list position.
		this.previousListPosition = getIntent().getExtras().getInt("LIST_POSITION",-1);
		this.isNotFriendOfLoginUser = !this.isNotFriendOfLoginUser;

		// initUI ends with reloadData, so data loading begins during init.
		initUI();
	}

	private void initUI() {
		requestFriendBtn = (Button)findViewById(R.id.pp_send_friend_request_to);
		sendMsgBtn = (Button)findViewById(R.id.pp_send_message_to);
        LinearLayout llFriendInfoGuide = (LinearLayout) findViewById(R.id.pp_friend_addition_info_guide);
        LinearLayout llFriendInfo = (LinearLayout) findViewById(R.id.pp_friend_addition_info);

		// Non-friends get the request button and the guide panel; friends get the message button
		// and the detail panel.
		if (isNotFriendOfLoginUser) {
			requestFriendBtn.setVisibility(View.VISIBLE);
			sendMsgBtn.setVisibility(View.GONE);
		    llFriendInfoGuide.setVisibility(View.VISIBLE);
		    llFriendInfo.setVisibility(View.GONE);
		} else {
			requestFriendBtn.setVisibility(View.GONE);
			sendMsgBtn.setVisibility(View.VISIBLE);
            llFriendInfoGuide.setVisibility(View.GONE);
            llFriendInfo.setVisibility(View.VISIBLE);
		}

		if (isNotFriendOfLoginUser) {
			// A request that is already pending shows the grey, disabled button instead of an
			// active one.
			if (isFriendRequested) {
				requestFriendBtn.setText(R.string.pp_friend_info_friend_request_disable_btn);
				requestFriendBtn.setBackgroundResource(R.drawable.pp_btn_black);
				requestFriendBtn.setTextColor(getResources().getColor(R.color.pp_text_row_grey));
				requestFriendBtn.setEnabled(false);
			}

			TextView tvRequestFriendGuide = ((TextView) findViewById(R.id.pp_request_friend_guide));
			// The guide text takes the friend's name as its format argument.
			Utility.applyFormatArg(tvRequestFriendGuide, friendName);
			requestFriendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Failure in either form, an error or a false result, shows
					// DIAG_REQUEST_FRIEND_FAIL.
					PPCore.getInstance().friendRequestDetail(new ApiCallbackAdapter<FriendRequestResult>() {
						@Override
						public void onError(Throwable e) {
							showDialog(DIAG_REQUEST_FRIEND_FAIL);
						}
						@Override
                        public void onPrepare() {
						}
						@Override
						public void onSuccess(FriendRequestResult result) {
							if (result.isResult()) {
								// 자동 수락
								if (result.isAutoAccept()) {
									showDialog(DIAG_REQUEST_FRIEND_RESULT_2);
									// Clearing the flag and rerunning initUI switches to the
									// friend layout. Its final reloadData then loads the full
									// composite data.
									isNotFriendOfLoginUser = false;
									initUI();
								} else {
									// For a pending request, the button is disabled in place,
									// matching the isFriendRequested setup above.
									showDialog(DIAG_REQUEST_FRIEND_RESULT_1);
									requestFriendBtn.setText(R.string.pp_friend_info_friend_request_disable_btn);
									requestFriendBtn.setBackgroundResource(R.drawable.pp_btn_black);
									requestFriendBtn.setTextColor(R.color.pp_text_row_grey);
									requestFriendBtn.setTextColor(getResources().getColor(R.color.pp_text_row_grey));
									requestFriendBtn.setEnabled(false);
								}

							} else {
								showDialog(DIAG_REQUEST_FRIEND_FAIL);
							}
					    }
					}, friendId);
				}
			});
		} else {
			// Each successful item button lowers the friends-of-friend total by one before the
			// base handling runs, so the header follows accepted actions.
			adapterFrndFrnds = new PPFriendRequestAdapter(getApplicationContext()) {
				@Override
				public void onBtnSuccess(PPFriendRequestItem item) {
					frndOfFrndCountValue--;
					super.onBtnSuccess(item);
				}
			};
			frndOfFrndCountTv = (TextView) findViewById(R.id.pp_friendsoffriend);

			frndFrndList = (RoundedRectListView) findViewById(R.id.pp_friendlist);
			frndFrndList.setAdapter(adapterFrndFrnds);
			adapterFrndFrnds.setListViewHeightAutoChange(frndFrndList);

			adapterFrndFrnds.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					// An empty list hides the count label entirely, so no zero count is shown.
					if (adapterFrndFrnds.isEmpty()) {
						frndOfFrndCountTv.setVisibility(View.GONE);
					} else {
						// The plural form follows frndOfFrndCountValue. The friend's name and that
						// value then fill the format arguments.
						String strQuanText = getApplicationContext().getResources()
								.getQuantityString(R.plurals.pp_friendsoffriends,
										Utility.getPPQuantity(frndOfFrndCountValue));
						frndOfFrndCountTv.setTag(null);
						frndOfFrndCountTv.setText(strQuanText);
						Utility.applyFormatArg(frndOfFrndCountTv,friendName,frndOfFrndCountValue);
					}
				};
			});

			achvInfo = (PPAchievementInfo)findViewById(R.id.pp_achv_info);
			deleteFrndBtn = (Button)findViewById(R.id.pp_delete_frnd);

			deleteFrndBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DIAG_DELETE_FRIEND);
				}
			});

			// Exclusive games are shown with no bottom or arrow decorations, since both overrides
			// return false.
			exclusiveGameAdapter = new PPGameAdapter(this.getApplicationContext()) {
					@Override
					protected boolean showBottom() {
						return false;
					}

					@Override
					protected boolean showArrow() {
						return false;
					}
					};
			exclusiveGameLv = (RoundedRectListView)findViewById(R.id.pp_exclusive_gamelist);
			exclusiveGameLv.setAdapter(exclusiveGameAdapter);
			exclusiveGameAdapter.setListViewHeightAutoChange(exclusiveGameLv);
    		exclusiveGameAdapter.addEmptyGoneView(findViewById(R.id.pp_exclusivegames));
			exclusiveGameLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {

						PPGameItem item = exclusiveGameAdapter.getItem(position);
						// Apps flagged as not available for Android get only a notice dialog and
						// no store link.
						if (item.getApp().getAndroidYn() == YN.N) {
							UIHelper.showConfirmDiag(PPFriendInfo.this, getString(R.string.pp_not_supported_app), false, null);
							return;
						}

						// Only the positive button opens the item's shop URL; any other button
						// does nothing.
						UIHelper.showConfirmDiag(PPFriendInfo.this, getString(R.string.pp_diag_goto_appstore), true,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											// Looks the item up again using the captured final
											// position.
											UIHelper.openUrl(getApplicationContext(),
												exclusiveGameAdapter.getItem(position).getApp().getShopUrl());
											break;
										default:
											break;
										}
									}
								});
					}});
		}

        // Runs for both layouts, after every view that the matching reloadData path uses is set
        // up.
        reloadData();
	}

	@Override
	int getContentId() {
		return R.layout.pp_friend_info;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Android builds a managed dialog only the first time its id is shown and reuses it
		// afterwards. Text such as friendName is therefore fixed at the first showDialog.
		if (id == DIAG_DELETE_FRIEND) {
			dialog = UIHelper.makeConfirmDiag(this, getString(R.string.pp_remove_friend_confirm), true, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(
						DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:

						// On success the caller receives result code 1123888 and this screen
						// closes. On failure an error dialog is shown and the screen stays open.
						PPCore.getInstance().deleteFriend(new ApiCallbackAdapter<Boolean>() {
							@Override
							public void onError(Throwable e) {
								showErrorDialog(e);
							}
							@Override
							public void onSuccess(Boolean result) {
								setResult(1123888);
								finish();
							}
						}, friendId);
					}
				}
			}, R.string.pp_confirm);
		} else if (id == DIAG_REQUEST_FRIEND_RESULT_1) {
			AlertDialog confirmDialog = UIHelper.makeConfirmDiag(this, getString(
					R.string.pp_request_friend_result_msg_1, friendName), false,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}, R.string.pp_confirm);
			// The button's click listener does nothing itself. The result extras are built only
			// when the dialog is dismissed.
			confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();

					resultExtras = new Bundle();
					// REQUEST_FRIEND marks a request still waiting for acceptance. The auto-accept
					// dialog uses DONE_REQUEST_FRIEND instead.
					resultExtras.putLong("REQUEST_FRIEND", friendId);
					resultExtras.putInt("LIST_POSITION", previousListPosition);
				}
			});

			dialog = confirmDialog;
		} else if (id == DIAG_REQUEST_FRIEND_RESULT_2) {
            AlertDialog confirmDialog = UIHelper.makeConfirmDiag(this, getString(
                    R.string.pp_request_friend_result_msg_2, friendName), false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, R.string.pp_confirm);
			// Same dismiss handling as the pending case, but under the key for an accepted
			// friendship.
			confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();

					resultExtras = new Bundle();
					resultExtras.putLong("DONE_REQUEST_FRIEND", friendId);
					resultExtras.putInt("LIST_POSITION", previousListPosition);
				}
			});
			dialog = confirmDialog;
		} else if (id == DIAG_REQUEST_FRIEND_FAIL) {
			// The failure dialog stores no result extras, so a back press after it returns no
			// result from here.
			dialog = UIHelper.makeConfirmDiag(this, getString(R.string.pp_request_friend_fail_msg), false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
						}
					}, R.string.pp_confirm);
		} else {
			// Ids other than the four above go to the superclass.
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public void onBackPressed() {
		// Only a dismissed friend-request result dialog sets resultExtras; without it, this adds
		// no result. The delete path sets its own code before finish.
		if (resultExtras != null) {
			// The intent only carries the extras back to the caller; its target class is never
			// started.
			Intent intent = new Intent(getApplicationContext(), PPFriendInfo.class);
			intent.putExtras(resultExtras);
			setResult(Activity.RESULT_OK, intent);
		}
		super.onBackPressed();
	}
}

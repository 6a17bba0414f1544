/*
 * Shows a friend list and a list of recommended friends, both loaded by one composite GET request.
 * init sets up the two adapters, their header observers and item clicks, then calls reloadData.
 * reloadData's success callback fills both adapters through setFriendsList and setRecommFriends,
 * which also install "more" listeners that append later pages. recommFrndsTotal is shared by the
 * load result, the recommendation button callback and the header observer. isOpeningFriends lets
 * only one friend detail screen open until onResume clears it.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.model.BasicMember;
import com.brareno.core.model.Friend;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.PPFriendItem;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.PPFriendRequestItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PPFriendsFriends extends PPTitleActivity {
	PPFriendRequestAdapter recommAdapter; 
	PPCommonAdapter<PPCommonBaseItem> friendAdapter; 
	
	PagingList<BasicMember> recomms;
	PagingList<Friend> frnds;
	
	/**
	 * Keys naming each part of the composite request; the same keys read each part back out of the
	 * response map in onSuccess.
	 */
	final String reqKeyFrnds = "frnds";
	final String reqKeyRecomm =	 "recomm";
	
	RoundedRectListView recommLv;
	RoundedRectListView frndsLv;
	
	/**
	 * Set by the first item click and cleared in onResume, so repeated taps before the detail
	 * screen appears start only one activity.
	 */
	AtomicBoolean isOpeningFriends = new AtomicBoolean(false);
	
	/**
	 * Server total of recommendations, lowered locally on each successful button action so the
	 * header count updates without a reload.
	 */
	long recommFrndsTotal = 0L;
	
	BitmapDrawable loadingIcon;
	BitmapDrawable defaultIcon;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private int DIAG_FIND_FRIEND = 1;
	@Override
	void init() {
		setTitle(getString(R.string.pp_friends));
			
		loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small, getResources());
		defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small, getResources());
		
		findViewById(R.id.pp_findfriend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIAG_FIND_FRIEND);
			}
		});
		
		recommAdapter = new PPFriendRequestAdapter(getApplicationContext()) {
			@Override
			public void onBtnSuccess(PPFriendRequestItem item) {
				// Decremented before the adapter's own handling, so any data-set change that
				// handling triggers already shows the lower count in the header.
				--recommFrndsTotal;
				super.onBtnSuccess(item);
			}
		};
		
		recommLv =  (RoundedRectListView) findViewById(R.id.pp_recommendedfriendlist);
		recommLv.setAdapter(recommAdapter);
		recommAdapter.setListViewHeightAutoChange(recommLv);
		recommAdapter.addEmptyGoneView(findViewById(R.id.pp_friends_friends_recommended_friends));
		recommAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {				
				// Header text comes from the plural resource picked by getPPQuantity, and
				// applyFormatArg then inserts the total count.
				String strQuanText = getApplicationContext().getResources().getQuantityString(R.plurals.pp_recommended_friends, Utility.getPPQuantity(recommFrndsTotal));
				findViewById(R.id.pp_friends_friends_recommended_friends).setTag(null);
				((TextView)findViewById(R.id.pp_friends_friends_recommended_friends)).setText(strQuanText);
				Utility.applyFormatArg(((TextView)findViewById(R.id.pp_friends_friends_recommended_friends)), recommFrndsTotal); 
			}
		});
		
		
		frndsLv = (RoundedRectListView) findViewById(R.id.pp_friendlist);
		friendAdapter = new PPCommonAdapter<PPCommonBaseItem>(getApplicationContext(), R.layout.pp_row_friend_common) {
			@Override
			protected void setItemContent(int position, View view, PPCommonBaseItem item) {
				super.setItemContent(position, view, item);
				ImageView friendImageView = (ImageView)view.findViewById(R.id.pp_friend_image);
                // Every row's friend image is replaced with the offline icon after the shared row
                // content is set.
                friendImageView.setImageResource(R.drawable.pp_list_row_friend_offline);
			}
		};
		frndsLv.setAdapter(friendAdapter);
		friendAdapter.setListViewHeightAutoChange(frndsLv);
		frndsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getAndSet returns the previous value, so only the first click since the last
				// resume gets through.
				if (!isOpeningFriends.getAndSet(true)) {
					PPFriendItem item = (PPFriendItem)frndsLv.getAdapter().getItem(position);
					
					Intent intent = new Intent(getApplicationContext(), PPFriendInfo.class);
					intent.putExtra("MEMBER_NAME", item.getFrnd().getNickname());
					intent.putExtra("MEMBER_ID", item.getFrnd().getMemberId());
					intent.putExtra("IS_FRIEND", true);
			    	// The result returns through onActivityResult, which first offers it to
			    	// SnsLoginHelper.
			    	startActivityForResult(intent, 1123777);
				}
			}
		});
		
		friendAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// The current-friends header is hidden while the friend list has no rows.
				boolean isEmpty = friendAdapter.isEmpty();
				((TextView)findViewById(R.id.pp_friends_friends_curr_friends)).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
			}
		});
		
		reloadData();
	}
	
	@Override
	int getContentId() {
		return R.layout.pp_friends_friends;
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		
		Map<String, Object> paramMap = new PagingParam(0L).toMap();
		
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		req.addReqItem(new CompositeReqItem(reqKeyFrnds, RequestFactory.FRNDS, paramMap));
		
		// "@all" is the same sns_cd value that the recommendation paging listener passes to
		// getRecommFriendList.
		paramMap.put("sns_cd", "@all");
		
		req.addReqItem(new CompositeReqItem(reqKeyRecomm, RequestFactory.EXTERN_RECOMM_PP_FRIENDS, paramMap));
		
		// On failure the activity goes to its error screen; on success both parts are read by key,
		// and the splash stops only after both lists are filled.
		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, CompositeRespItem> result) {
				frnds = (PagingList<Friend>) result.get(reqKeyFrnds).getResultObject();
				setFriendsList();
				
				recomms = (PagingList<BasicMember>) result.get(reqKeyRecomm).getResultObject();
				// Stored before setRecommFriends, so the header observer fired by
				// notifyDataSetChanged reads the new total.
				recommFrndsTotal = recomms.getTotal();
				setRecommFriends();
				stopLoadingSplash();
			}
			
		}, req, null);
	}
	
	private void setFriendsList() {
		String strQuanText = getApplicationContext().getResources().getQuantityString(R.plurals.pp_user, Utility.getPPQuantity(frnds.getTotal()));
		((TextView)findViewById(R.id.pp_friends_friends_curr_friends)).setText(strQuanText);
		Utility.applyFormatArg(((TextView)findViewById(R.id.pp_friends_friends_curr_friends)), frnds.getTotal()); 

		// The list is cleared before refilling, so a reload replaces the rows instead of appending
		// to them.
		friendAdapter.clear();
		for (Friend frnd : frnds.getList()) {
			friendAdapter.add(new PPFriendItem2(frnd, loadingIcon,defaultIcon));
		}
		// The next-page parameters come from the loaded page; onMore fetches that page through
		// listFriends and appends the rows wrapped the same way as the first page.
		friendAdapter.setPagingParam(frnds.nextPageParam());
		friendAdapter.setOnMoreListener(new OnMoreListener() {
			@Override
			public void onMore(PagingParam nextPagingParam) {
				PPCore.getInstance().listFriends(friendAdapter.new MoreApiCallback<Friend>() {
					@Override
					public void addItem(List<Friend> list) {
						for(Friend frnd : list){
							friendAdapter.add(new PPFriendItem2(frnd, loadingIcon, defaultIcon));
						}
					}
				}, nextPagingParam);
			}
		});
		
		// The adapter is notified once after the bulk add, which also runs the header-visibility
		// observer.
		friendAdapter.notifyDataSetChanged();
	}
	
	private void setRecommFriends() {
		recommAdapter.clear();
		for (BasicMember recomm : recomms.getList()) {
			recommAdapter.add(recomm);
		}
		
		// Recommendation paging works like the friend list, except that members are added to the
		// adapter directly, without wrapping.
		recommAdapter.setPagingParam(recomms.nextPageParam());
		recommAdapter.setOnMoreListener(new OnMoreListener() {
			@Override
			public void onMore(PagingParam nextPagingParam) {
				PPCore.getInstance().getRecommFriendList(recommAdapter.new MoreApiCallback<BasicMember>() {
					@Override
					public void addItem(List<BasicMember> list) {
						for(BasicMember member : list){
							recommAdapter.add(member);
						}
					}
				}, "@all", nextPagingParam);
			}
		});
		
		recommAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables friend clicks when the user comes back from the detail screen or elsewhere.
		isOpeningFriends.set(false);
	}

	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed finishes the activity.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	/**
	 * A friend row whose bottom line shows the recent app title together with lastAccessStr, and
	 * null when lastAccessStr is null.
	 */
	class PPFriendItem2 extends PPFriendItem {

		public PPFriendItem2(Friend frnd, BitmapDrawable loadingIcon,
				BitmapDrawable defaultIcon) {
			super(frnd, loadingIcon, defaultIcon);
		}
		
		@Override
		public CharSequence getBottomString(Context ctx) {
			return lastAccessStr != null ?  
					ctx.getString(R.string.pp_lastplayed_with_game, frnd.getRecentAppTitle(), lastAccessStr) : 
						null;
		}
	}
	/**
	 * The same adapter is used by the find-friend dialog and by onActivityResult, so results from
	 * a login flow started in the dialog reach it.
	 */
	private SnsLoginAdapter snsLoginAdapter = new SnsLoginAdapter();
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other dialog id yields null.
		return id == DIAG_FIND_FRIEND ? UIHelper.findFriend(this, snsLoginAdapter): null;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that SnsLoginHelper does not handle fall through to the default handling.
		if(!SnsLoginHelper.handleActivityResult(requestCode, resultCode, data, this, snsLoginAdapter))
			super.onActivityResult(requestCode, resultCode, data);
	}
}

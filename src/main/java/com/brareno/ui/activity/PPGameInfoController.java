/*
 * Drives the game-info part of the activity that owns it. reloadData wires the find-friend button
 * and sends one composite GET. The request holds the app info, the member's app info and, when
 * useNotice says so, page 0 of the notices. The results then fill the views, and initFinished is
 * called. Subclasses supply how notices are shown, how errors are reported and what happens once
 * loading ends; the owning activity forwards its onActivityResult here.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.Map;

/**
 * Loads and shows one game's info for the member (app, achievements, ranks, and notices when the
 * screen uses them) in the pp_incl_game_info views of the activity. Dialog id 2 of the activity is
 * the find-friend sheet.
 */
public abstract class PPGameInfoController {
	final Activity act;
	final long appId;
	/**
	 * One listener is shared by the find-friend dialog and onActivityResult, so a login started
	 * from the dialog is completed by the result handler.
	 */
	private final SnsLoginAdapter snsLoginListener = new SnsLoginAdapter();

	PPGameInfoController(Activity act, long appId) {
		this.act = act;
		this.appId = appId;
	}

	void reloadData() {
		act.findViewById(R.id.pp_main_game_frnd_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.showDialog(2);
			}
		});
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		// The keys app, me and notice name the entries of the response map read in onSuccess and
		// must match them.
		req.addReqItem(new CompositeReqItem("app", RequestFactory.APP_INFO,
				Util.newMap("app_id", appId, "device_cd", "ANDROID")));
		req.addReqItem(new CompositeReqItem("me", RequestFactory.APP_MEMBER_INFO, Util.newMap("app_id", appId)));
		if (useNotice()) {
			Map<String, Object> params = new PagingParam(0).toMap();
			params.put("app_id", appId);
			req.addReqItem(new CompositeReqItem("notice", RequestFactory.APP_NOTICES, params));
		}
		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
			@Override
			public void onSuccess(Map<String, CompositeRespItem> result) {
				setInfo((App) result.get("app").getResultObject(),
						(MemberAppInfo) result.get("me").getResultObject());
				// useNotice is asked again here, so it must give the same answer as when the
				// request was built, or the notice entry would be missing.
				if (useNotice())
					setNoticeList(result.get("notice"));
				initFinished();
			}

			@Override
			public void onError(Throwable e) {
				PPGameInfoController.this.onError(e);
			}
		}, req, null);
	}

	private void setInfo(App app, MemberAppInfo info) {
		Resources r = act.getResources();
		setText(R.id.pp_main_game_title, app.getAppTitle());
		setText(R.id.pp_main_game_achv_done, String.valueOf(info.getAchievedCount()));
		setText(R.id.pp_main_game_achv_all, String.valueOf(info.getTotalCount()));
		setText(R.id.pp_main_game_point_get, r.getString(R.string.pp_npoints, info.getEarnedPoint()));
		// A rank of zero or below counts as unranked: the global line shows the not-exist text and
		// the ratio line is left blank.
		long rank = info.getRanking();
		setText(R.id.pp_main_game_rank_global, rank > 0 ? r.getString(R.string.pp_rank_total_participants, rank,
				info.getTotalRankers()) : r.getString(R.string.pp_rank_not_exist));
		setText(R.id.pp_main_game_rank_friends, info.getFriendRanking() > 0
				? info.getFriendRanking() + r.getString(R.string.pp_rank) : r.getString(R.string.pp_rank_not_exist));
		// The ratio line joins Utility.getRatioTitle with the percent from
		// Utility.convertRankToRatio, both computed from the global rank and the total rankers.
		setText(R.id.pp_main_game_rank_ratio, rank > 0 ? Utility.getRatioTitle(rank, info.getTotalRankers(), r) + " "
				+ r.getString(R.string.pp_percent, Utility.convertRankToRatio(rank, info.getTotalRankers())) : "");
	}

	private void setText(int id, String text) {
		((TextView) act.findViewById(id)).setText(text);
	}

	/**
	 * SNS logins started from the find-friend sheet come back here and go on to the SNS friends.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		SnsLoginHelper.handleActivityResult(requestCode, resultCode, data, act, snsLoginListener);
	}

	Dialog getFindFriendDiag() {
		return UIHelper.findFriend(act, snsLoginListener);
	}

	abstract void setNoticeList(CompositeRespItem resultItem);

	abstract void onError(Throwable e);

	abstract void initFinished();

	abstract boolean useNotice();
}

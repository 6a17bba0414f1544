/*
 * Shows which of the member's friends on one social service already use the platform, with a
 * friend request button for each and paging. The service comes from the "SNS" extra, and its name
 * is sent with every getRecommFriendList call. The first page replaces the adapter's contents and
 * installs a more-listener that appends later pages through the adapter's MoreApiCallback.
 */
package com.brareno.ui.activity;

import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.BasicMember;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.SnsService;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

/**
 * Platform members among the member's friends on the "SNS" service, each with a friend request
 * button. UIHelper.findFriend's sheet leads here.
 */
public class PPSnsFriend extends PPTitleActivity {
	SnsService svc;
	PPFriendRequestAdapter adapter;

	@Override
	void init() {
		// svc.name() is used for every request, so the extra must hold a SnsService.
		svc = (SnsService) getIntent().getSerializableExtra("SNS");
		setTitle(getString(PPPostOnSns.getSnsNameRes(svc)));
		adapter = new PPFriendRequestAdapter(getApplicationContext());
		RoundedRectListView lv = (RoundedRectListView) findViewById(R.id.pp_snsfriendlist);
		lv.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(lv);
		reloadData();
	}

	@Override
	int getContentId() {
		return R.layout.pp_find_facebook_friends;
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		PPCore.getInstance().getRecommFriendList(new ApiCallbackAdapter<PagingList<BasicMember>>() {
			@Override
			public void onSuccess(PagingList<BasicMember> result) {
				// The heading plural depends on the service: FB, KAIXIN and WEIBO have their own,
				// and any other service uses the platform-user wording. The total is both the
				// quantity, through Utility.getPPQuantity, and the format argument.
				int plural = svc == SnsService.FB ? R.plurals.pp_facebook_n_friends
						: svc == SnsService.KAIXIN ? R.plurals.pp_kaixin_n_friends
								: svc == SnsService.WEIBO ? R.plurals.pp_weibo_n_friends : R.plurals.pp_pp_n_user;
				((TextView) findViewById(R.id.pp_facebook_n_friends)).setText(getResources().getQuantityString(
						plural, Utility.getPPQuantity(result.getTotal()), result.getTotal()));
				adapter.clear();
				for (BasicMember m : result.getList())
					adapter.add(m);
				// The next page's parameter comes from this result; the listener below receives it
				// in onMore.
				adapter.setPagingParam(result.nextPageParam());
				// Set anew on each reload, replacing any listener from an earlier load.
				adapter.setOnMoreListener(new OnMoreListener() {
					@Override
					public void onMore(PagingParam nextPagingParam) {
						PPCore.getInstance().getRecommFriendList(adapter.new MoreApiCallback<BasicMember>() {
							@Override
							public void addItem(List<BasicMember> list) {
								for (BasicMember m : list)
									adapter.add(m);
							}
						}, svc.name(), nextPagingParam);
					}
				});
				// Shows all the rows added above in one refresh.
				adapter.notifyDataSetChanged();
				stopLoadingSplash();
			}

			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}
		}, svc.name(), new PagingParam(0));
	}
}

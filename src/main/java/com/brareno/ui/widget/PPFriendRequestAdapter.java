/*
 * Builds rows from members and gives every row the two small placeholder icons. Each row's button
 * sends a friend request through PPCore. The item's requesting flag, not the button, holds the
 * in-flight state, so a recycled row view rebinds with the button disabled while that member's
 * request runs. The server result decides between removing the row and showing a failure toast.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.FriendRequestResult;
import com.brareno.core.model.BasicMember;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

/**
 * Members with a friend-request button. A request the server took removes the row
 * (onBtnSuccess); a refused or failed one keeps it and says so.
 */
public class PPFriendRequestAdapter extends PPCommonAdapter<PPFriendRequestItem> {
	private final BitmapDrawable loadingIcon;
	private final BitmapDrawable defaultIcon;

	public PPFriendRequestAdapter(Context context) {
		super(context, R.layout.pp_row_common_button);
		// The placeholders are decoded once per adapter and shared by every row's PPUrlImage.
		loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small, context.getResources());
		defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small, context.getResources());
	}

	public void add(BasicMember member) {
		add(new PPFriendRequestItem(member, loadingIcon, defaultIcon));
	}

	@Override
	protected void setItemContent(int position, View view, final PPFriendRequestItem item) {
		super.setItemContent(position, view, item);
		final Button btn = (Button) view.findViewById(R.id.pp_button);
		btn.setEnabled(!item.requesting);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is marked before the call, so a rebind during the request keeps the
				// button disabled.
				item.requesting = true;
				btn.setEnabled(false);
				PPCore.getInstance().friendRequestDetail(new ApiCallbackAdapter<FriendRequestResult>() {
					@Override
					public void onSuccess(FriendRequestResult result) {
						item.requesting = false;
						if (result.isResult()) {
							onBtnSuccess(item);
						} else {
							onBtnFail();
						}
					}

					@Override
					public void onError(Throwable e) {
						item.requesting = false;
						onBtnFail();
					}
				}, item.getMember().getMemberId());
			}
		});
	}

	/** The request was sent (or accepted at once): the member leaves the list. */
	public void onBtnSuccess(PPFriendRequestItem item) {
		remove(item);
	}

	private void onBtnFail() {
		Toast.makeText(getContext(), R.string.pp_request_friend_fail_msg, Toast.LENGTH_SHORT).show();
		// Notifying redraws the row, which re-enables its button now that requesting is false.
		notifyDataSetChanged();
	}
}

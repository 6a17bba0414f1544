/*
 * Replaces the arrow rule of PPCommonAdapter, which always shows it. After the normal binding, the
 * arrow stays only for games whose App marks achievements or leaderboards as Y.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;

import com.brareno.core.model.YN;
import com.brareno.ui.R;

/**
 * Games two members share: a game leads on to the comparison only when it has achievements or
 * leaderboards, so only those rows get the arrow.
 */
public class PPGameAdapterForMemberShipApp extends PPGameAdapter {

	public PPGameAdapterForMemberShipApp(Context context) {
		super(context);
	}

	@Override
	protected void setItemContent(int position, View view, PPGameItem item) {
		super.setItemContent(position, view, item);
		View arrow = view.findViewById(R.id.pp_row_arrow);
		if (arrow != null) {
			// Either flag set to Y is enough; any other value, null included, hides the arrow.
			boolean comparable = item.getApp().getAchievementYn() == YN.Y || item.getApp().getLeaderboardYn() == YN.Y;
			arrow.setVisibility(comparable ? View.VISIBLE : View.GONE);
		}
	}
}

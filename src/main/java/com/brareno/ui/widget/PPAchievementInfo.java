/*
 * Compound view that inflates its own layout in the constructor and is then filled through chained
 * setters. Each setter writes formatted text into child views found by id, so the setters only
 * work after that inflation.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.ui.R;

/**
 * A member's achievement summary: achievements done of all, points earned of all (with a progress
 * bar) and the number of games they come from.
 */
public class PPAchievementInfo extends LinearLayout {

	public PPAchievementInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.pp_achievement_layout, this, true);
	}

	public PPAchievementInfo setPoint(long totalPoint, long earnedPoint) {
		text(R.id.pp_achv_info_total_points, getResources().getString(R.string.pp_npoints, totalPoint));
		text(R.id.pp_achv_info_achieved_points, getResources().getString(R.string.pp_npoints, earnedPoint));
		ProgressBar bar = (ProgressBar) findViewById(R.id.pp_achv_info_achievement_prgoress);
		bar.setMax(100);
		// Progress is the earned share in whole percent: 250 earned of 1000 total gives
		// 100*250/1000 = 25. Multiplying before dividing keeps the integer division from
		// truncating to 0, and a total of zero gives 0 instead of dividing by zero.
		bar.setProgress(totalPoint > 0 ? (int) (100 * earnedPoint / totalPoint) : 0);
		return this;
	}

	public PPAchievementInfo setCount(long totalCount, long achievedCount) {
		text(R.id.pp_achv_info_achievement_total_count, String.valueOf(totalCount));
		text(R.id.pp_achv_info_achieved_count, String.valueOf(achievedCount));
		return this;
	}

	public void setTotalGameCount(long gameCount) {
		text(R.id.pp_achv_info_title, getResources().getString(R.string.pp_achievement_ngame, gameCount));
	}

	/**
	 * The cast means every id passed here must name a TextView in the inflated layout.
	 */
	private void text(int id, String s) {
		((TextView) findViewById(id)).setText(s);
	}
}

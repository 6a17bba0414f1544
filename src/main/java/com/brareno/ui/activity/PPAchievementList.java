/*
 * Shows the app's achievements in a list under a summary line of counts and points. init builds an
 * adapter whose rows show title, description, points and a check mark, then calls reloadData.
 * reloadData fetches the list, refills the adapter and computes all the totals in one pass.
 */
package com.brareno.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Achievement;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.util.List;

/**
 * The app's achievements with the member's progress: done ones are checked and counted.
 */
public class PPAchievementList extends PPWhiteLabelSupportingActivity {
	ArrayAdapter<Achievement> adapter;
	ListView lv;

	@Override
	void init() {
		setTitle(getString(R.string.pp_achievement));
		adapter = new ArrayAdapter<Achievement>(this, R.layout.pp_row_achievement, R.id.pp_name) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses the row and writes the item's toString into
				// pp_name; the lines below then overwrite it with the real fields.
				View v = super.getView(position, convertView, parent);
				Achievement a = getItem(position);
				((TextView) v.findViewById(R.id.pp_name)).setText(a.getTitle());
				((TextView) v.findViewById(R.id.pp_description)).setText(a.getDescription());
				((TextView) v.findViewById(R.id.pp_point)).setText(String.valueOf(a.getPoint()));
				// INVISIBLE keeps the check's space in the row.
				v.findViewById(R.id.pp_achv_check).setVisibility(
						a.getStatus() == Achievement.Status.DONE ? View.VISIBLE : View.INVISIBLE);
				return v;
			}
		};
		lv = (ListView) findViewById(R.id.pp_achvs);
		lv.setEmptyView(findViewById(R.id.pp_empty));
		lv.setAdapter(adapter);
		reloadData();
	}

	@Override
	int getContentId() {
		return R.layout.pp_achievement_main;
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		PPCore.getInstance().listAchievement(new ApiCallbackAdapter<List<Achievement>>() {
			@Override
			public void onSuccess(List<Achievement> result) {
				// Example: achievements worth 10, 20 and 30, with the first and last done, give
				// done 2 of 3 and earned 40 of 60 points.
				int done = 0, earned = 0, points = 0;
				adapter.clear();
				for (Achievement a : result) {
					adapter.add(a);
					points += a.getPoint();
					if (a.getStatus() == Achievement.Status.DONE) {
						done++;
						earned += a.getPoint();
					}
				}
				// With no rows the height is left alone, and the empty view set in init shows
				// instead.
				if (!adapter.isEmpty())
					Utility.setListViewHeightBasedOnChildren(lv, false);
				((TextView) findViewById(R.id.pp_achv_info_achieved_count)).setText(getString(R.string.pp_achievement_count,
						done, result.size(), earned, points));
				stopLoadingSplash();
			}

			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}
		});
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.ACHIEVEMENT;
	}
}

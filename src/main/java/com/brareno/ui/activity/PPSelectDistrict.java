/*
 * Lets the member choose the leaderboard area and hands it back to the caller as the activity
 * result. Two fixed buttons build their District on the spot. The list is filled from
 * PPCore.listArea with a leading app-location row before the server's districts. Every pick goes
 * through select(), which sets RESULT_OK with the "county" extra and closes the screen. The
 * districts list and the adapter rows are kept in the same order, so one position indexes both.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.District;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the leaderboard's area and returns it as the "county" District: the current position
 * (-100), global (0), the app location (9999, first row) or a district from the server. The
 * "county_srl" extra marks the choice in force.
 */
public class PPSelectDistrict extends PPWhiteLabelSupportingActivity {
	/**
	 * Backing rows for the list; position i here is row i of adapter, and onItemClick relies on
	 * that.
	 */
	final List<District> districts = new ArrayList<District>();
	ArrayAdapter<String> adapter;
	ListView list;
	int countySrl;

	@Override
	void init() {
		setTitle(getString(R.string.pp_select_district));
		// The choice in force; with no extra it falls back to the current-position code, so that
		// button starts out selected.
		countySrl = getIntent().getIntExtra("county_srl", PPLeaderBoard.countyCdDefault);
		Button curr = (Button) findViewById(R.id.pp_select_dist_curr);
		curr.setText(getString(R.string.pp_district_current_position_f, Utility.getAreaNameTxt(getResources())));
		curr.setSelected(countySrl == PPLeaderBoard.countyCdDefault);
		curr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both name fields are null for this choice; only the global button passes a
				// display name.
				select(new District(PPLeaderBoard.countyCdDefault, null, PPLeaderBoard.countyCdDefault, null));
			}
		});
		Button global = (Button) findViewById(R.id.pp_select_dist_global);
		global.setSelected(countySrl == 0);
		global.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(new District(0, getString(R.string.pp_district_global), 0, null));
			}
		});
		adapter = new ArrayAdapter<String>(this, R.layout.pp_row_district, R.id.pp_district_name);
		list = (ListView) findViewById(R.id.pp_select_dist_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(districts.get(position));
			}
		});
		reloadData();
	}

	void select(District district) {
		setResult(RESULT_OK, new Intent().putExtra("county", district));
		finish();
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		PPCore.getInstance().listArea(new ApiCallbackAdapter<List<District>>() {
			@Override
			public void onSuccess(List<District> result) {
				// Both are cleared together so a reload keeps list positions and adapter rows
				// aligned.
				districts.clear();
				adapter.clear();
				// Always row 0, named after the configured target country constant, so server
				// districts start at position 1.
				districts.add(new District(9999, PPCore.getInstance().getConfig().targetCountry.name(), 9999, null));
				districts.addAll(result);
				for (District d : districts) {
					// The label is the district name alone when there is no county name, otherwise
					// both joined by a space, e.g. "X" and "Y" give "X Y".
					adapter.add(d.getCountyName() == null ? d.getDistrictName()
							: d.getDistrictName() + " " + d.getCountyName());
					// The row just added is at getCount() - 1; in single-choice mode checking it
					// unchecks any earlier match, so the last matching row stays checked.
					if (d.getCountySrl() == countySrl)
						list.setItemChecked(adapter.getCount() - 1, true);
				}
				// Called only after all rows are added, so it works on the full list.
				Utility.setListViewHeightBasedOnChildren(list, false);
				stopLoadingSplash();
			}

			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}
		});
	}

	@Override
	int getContentId() {
		return R.layout.pp_select_district;
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}
}

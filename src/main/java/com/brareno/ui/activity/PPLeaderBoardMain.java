/*
 * Lists the app's leaderboards by menu name. reloadData fetches them and fills boards and the
 * adapter in the same order. A tapped position therefore picks its LeaderboardMenu from boards,
 * and PPLeaderBoard opens with it, the configured app id and this screen's white-label flag.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's leaderboards; a tap opens PPLeaderBoard on that board.
 */
public class PPLeaderBoardMain extends PPWhiteLabelSupportingActivity {
	final List<LeaderboardMenu> boards = new ArrayList<LeaderboardMenu>();
	ArrayAdapter<String> adapter;
	ListView lv;

	@Override
	void init() {
		setTitle(getString(R.string.pp_leaderboard));
		adapter = new ArrayAdapter<String>(this, R.layout.pp_row_leaderboard_item, R.id.pp_name);
		lv = (ListView) findViewById(R.id.boardlist);
		lv.setEmptyView(findViewById(R.id.pp_empty));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(PPLeaderBoardMain.this, PPLeaderBoard.class);
				i.putExtra("BOARD", boards.get(position));
				i.putExtra("APP_ID", PPCore.getInstance().getConfig().appId);
				i.putExtra("WHITELABEL", isWhiteLabel);
				startActivity(i);
			}
		});
		reloadData();
	}

	@Override
	int getContentId() {
		return R.layout.pp_leader_board_main;
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		PPCore.getInstance().listLeaderboard(new ApiCallbackAdapter<List<LeaderboardMenu>>() {
			@Override
			public void onSuccess(List<LeaderboardMenu> result) {
				// Both are cleared together before refilling, so reloads neither duplicate rows
				// nor shift positions.
				boards.clear();
				adapter.clear();
				for (LeaderboardMenu b : result) {
					boards.add(b);
					adapter.add(b.getMenuName());
				}
				// Sizing is skipped when the list is empty, and the empty view set in init shows
				// instead.
				if (!adapter.isEmpty())
					Utility.setListViewHeightBasedOnChildren(lv, false);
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
		return PPDelegate.UIType.LEADERBOARD;
	}
}

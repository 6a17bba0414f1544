package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard. The "TAB" extra picks the tab; each tab inflates its own layout into the screen.
 */
public class BrareNoMain extends PPWhiteLabelSupportingActivity {
	public enum TabId {
		Me(R.layout.pp_main_me, R.string.pp_me);

		final int layoutId;
		final int titleId;

		TabId(int layoutId, int titleId) {
			this.layoutId = layoutId;
			this.titleId = titleId;
		}
	}

	TabId tab = TabId.Me;
	final List<App> apps = new ArrayList<App>();
	ArrayAdapter<String> gameAdapter;
	ListView games;

	@Override
	void init() {
		TabId t = (TabId) getIntent().getSerializableExtra("TAB");
		if (t != null)
			tab = t;
		setTitle(getString(tab.titleId));
		getLayoutInflater().inflate(tab.layoutId, (ViewGroup) findViewById(R.id.pp_main_screen_content));

		((TextView) findViewById(R.id.pp_name)).setText(PPCore.getInstance().getLoginMember().getNickname());
		gameAdapter = new ArrayAdapter<String>(this, R.layout.pp_row_label, R.id.pp_row_label);
		games = (ListView) findViewById(R.id.pp_main_me_games);
		games.setAdapter(gameAdapter);
		games.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				App app = apps.get(position);
				Intent i = new Intent(BrareNoMain.this, PPGameInfo.class);
				i.putExtra("APP_ID", app.getAppId());
				i.putExtra("APP_TITLE", app.getAppTitle());
				startActivity(i);
			}
		});
		reloadData();
	}

	@Override
	int getContentId() {
		return R.layout.pp_main_screen;
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		PPCore.getInstance().listMyApps(new ApiCallbackAdapter<PagingList<App>>() {
			@Override
			public void onSuccess(PagingList<App> result) {
				((TextView) findViewById(R.id.pp_main_me_own_games)).setText(getResources().getQuantityString(
						R.plurals.pp_me_own_games, Utility.getPPQuantity(result.getTotal()), result.getTotal()));
				apps.clear();
				gameAdapter.clear();
				for (App app : result.getList()) {
					apps.add(app);
					gameAdapter.add(app.getAppTitle());
				}
				if (!gameAdapter.isEmpty())
					Utility.setListViewHeightBasedOnChildren(games, false);
				stopLoadingSplash();
			}

			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}
		}, new PagingParam(0));
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.DASHBOARD;
	}
}

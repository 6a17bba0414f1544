/*
 * Builds the member's dashboard. init picks the tab from the intent, inflates its layout, wires
 * the game list and a three-button footer bar, then calls reloadData. reloadData fetches the
 * member's apps and fills two parallel collections, apps and gameAdapter, whose positions must
 * stay aligned because a tapped row is looked up in apps by its adapter position. Tapping a game
 * opens PPGameInfo with its id and title, while the footer buttons open the other screens for a
 * result.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * The tab bar in the footer shows the Me tab selected; its Friend and Etc buttons open the
 * friends and the messages screens.
 */
public class BrareNoMain extends PPWhiteLabelSupportingActivity {
	/**
	 * Each tab pairs the layout inflated into the content area with its title string; Me is the
	 * only tab, so it is also the default.
	 */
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
		// A missing extra leaves the default Me tab.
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
				// The position indexes apps because reloadData adds each app and its title to the
				// two lists in the same order.
				App app = apps.get(position);
				Intent i = new Intent(BrareNoMain.this, PPGameInfo.class);
				i.putExtra("APP_ID", app.getAppId());
				i.putExtra("APP_TITLE", app.getAppTitle());
				startActivity(i);
			}
		});
		LinearLayout bar = (LinearLayout) findViewById(R.id.pp_title_screen_footer);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		// The Me button gets no screen and so no click listener; it is marked selected because
		// this screen is Me.
		addTabButton(bar, R.drawable.pp_tab_btn_me, R.string.pp_me, null).setSelected(true);
		addTabButton(bar, R.drawable.pp_tab_btn_friend, R.string.pp_friends, PPFriendsFriends.class);
		addTabButton(bar, R.drawable.pp_tab_btn_etc, R.string.pp_message, PPMessageMain.class);
		bar.setVisibility(View.VISIBLE);
		reloadData();
	}

	/** One pp_tabwidget button on the bar; a button with a screen opens it. */
	private View addTabButton(ViewGroup bar, int iconId, int textId, final Class<?> screen) {
		View button = getLayoutInflater().inflate(R.layout.pp_tabwidget, bar, false);
		((ImageView) button.findViewById(R.id.iv)).setImageResource(iconId);
		((TextView) button.findViewById(R.id.tv)).setText(textId);
		if (screen != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Started for a result, so whatever that screen returns comes back to this
					// activity's onActivityResult.
					startActivityForResult(new Intent(BrareNoMain.this, screen), 1123777);
				}
			});
		}
		bar.addView(button);
		return button;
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
				// Both lists are cleared together before refilling, so a reload neither duplicates
				// rows nor misaligns positions.
				apps.clear();
				gameAdapter.clear();
				for (App app : result.getList()) {
					apps.add(app);
					gameAdapter.add(app.getAppTitle());
				}
				// Resizing is skipped when the list is empty.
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

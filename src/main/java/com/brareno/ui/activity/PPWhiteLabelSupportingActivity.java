/*
 * Adds white-label handling to the titled screen. It hides the platform logo when the intent asks
 * for it. For the screen the game opened, it reports to the delegate once on the first start and
 * again on destroy, both with getWhiteLabelType().
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

/**
 * A screen the game may open on its own, without the platform's branding ("WHITELABEL"). The
 * screen the game opened ("WHITELABEL_TOP") tells the delegate when it appears and disappears.
 */
public abstract class PPWhiteLabelSupportingActivity extends PPTitleActivity {
	boolean isWhiteLabel;
	private boolean appeared;

	abstract PPDelegate.UIType getWhiteLabelType();

	boolean isTopOfWhiteLabeling() {
		return getIntent().getBooleanExtra("WHITELABEL_TOP", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, which runs init(), so subclasses already see it there.
		isWhiteLabel = getIntent().getBooleanExtra("WHITELABEL", false);
		super.onCreate(savedInstanceState);
		if (isWhiteLabel) {
			findViewById(R.id.pp_top_status_pplogo).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// appeared keeps onBrareNoAppear to one call per instance, however often onStart runs.
		if (!appeared && isTopOfWhiteLabeling()) {
			appeared = true;
			PPImpl.getInstance().getDelegate().onBrareNoAppear(getWhiteLabelType());
		}
	}

	@Override
	protected void onDestroy() {
		// Only a screen that reported its appearance reports its disappearance.
		if (appeared) {
			PPImpl.getInstance().getDelegate().onBrareNoDisappear(getWhiteLabelType());
		}
		super.onDestroy();
	}

	/** Closes the screen, or with toGame every SDK screen down to the game. */
	void exit(Activity act, boolean toGame) {
		if (toGame) {
			UIHelper.exitToGame(act);
		} else {
			act.finish();
		}
	}
}

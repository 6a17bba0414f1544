/*
 * Base for screens that fetch data. Subclasses call showLoadingSplash before a fetch,
 * stopLoadingSplash on success and gotoError on failure, which switch a ViewAnimator between its
 * loading, loaded and error children. The error view's retry returns to loading and calls
 * reloadData again. Exit results travel down the stack: each screen that gets RESULT_EXIT_TO_GAME
 * sets it as its own result and finishes.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

/**
 * A screen that loads its data: a loading splash while it loads, the data, or an error view with
 * retry and exit (the three children of pp_loading_switcher, where the layout has it). Closing to
 * the game passes down through every SDK screen.
 */
public abstract class PPLoadingActivity extends PPBaseActivity {
	/**
	 * These are the indices of the children of pp_loading_switcher, in layout order.
	 */
	private static final int CHILD_LOADING = 0;
	private static final int CHILD_LOADED = 1;
	private static final int CHILD_ERROR = 2;

	/** Loads (again) what the screen shows; the error view's retry calls it. */
	protected abstract void reloadData();

	void showLoadingSplash() {
		showChild(CHILD_LOADING);
	}

	void stopLoadingSplash() {
		showChild(CHILD_LOADED);
	}

	/** Replaces the content with the error view: a network or a service error, retry and exit. */
	void gotoError(Throwable e) {
		boolean network = UIHelper.isNetworkError(e);
		((TextView) findViewById(R.id.pp_error_tv)).setText(network ? R.string.pp_error_network : R.string.pp_error_service);
		((TextView) findViewById(R.id.pp_error_tv_content)).setText(network ? R.string.pp_error_network_content
				: R.string.pp_error_service_content);
		findViewById(R.id.pp_btn_reload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingSplash();
				reloadData();
			}
		});
		findViewById(R.id.pp_error_tv_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exits to the game first; onExit then lets the subclass set its result and
				// finish.
				UIHelper.exitToGame(PPLoadingActivity.this);
				onExit();
			}
		});
		showChild(CHILD_ERROR);
	}

	/** A failed action on a loaded screen: the screen stays, a dialog says what went wrong. */
	void showErrorDialog(Throwable e) {
		UIHelper.showConfirmDiag(this, getString(UIHelper.isNetworkError(e) ? R.string.pp_error_network_diag : R.string.pp_err_message_fail));
	}

	private void showChild(int child) {
		ViewAnimator switcher = (ViewAnimator) findViewById(R.id.pp_loading_switcher);
		// In layouts without the switcher these calls do nothing, and a child that is already
		// shown is not set again.
		if (switcher != null && switcher.getDisplayedChild() != child) {
			switcher.setDisplayedChild(child);
		}
	}

	/** Leaves the screen; subclasses set their result first. */
	public void onExit() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == UIHelper.RESULT_EXIT_TO_GAME) {
			setResult(UIHelper.RESULT_EXIT_TO_GAME);
			finish();
		}
	}
}

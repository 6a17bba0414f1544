/*
 * Provides the shared frame for pop-up style activities: onCreate inflates pp_diag, sets its top
 * margin, and fills in the title, content and optional button row that subclasses supply through
 * getDiagTitle, getContentId and getButtonId. For a long operation a subclass calls showLoading
 * with its AsyncTask, which records the task and shows a loading dialog that onPrepareDialog sizes
 * and places over the frame. Cancelling that dialog cancels the task, and stopLoading dismisses
 * it. showErrorDiaglog maps exception types to dialog ids, and getErrorDiagMsgId turns those ids
 * into message strings.
 */
package com.brareno.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.dialog.login.LoginController;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

/**
 * Abstract base class for BrareNo pop-up dialogs.
 */
public abstract class PPDialog extends PPBaseActivity {

	// dialog ids

	final protected int DIAG_NETWORK_ERROR = 911;
	/**
	 * Ids shared by showDialog, onCreateDialog and getErrorDiagMsgId; any other id that reaches
	 * the confirm-dialog path gets the generic failure message.
	 */
	final protected int DIAG_PROCESS_ERROR = 912;
	final protected int DIAG_PROCESS_ERROR_DUP_EMAIL = 913;
	final protected int DIAG_LOADING = 914;

	protected ScrollView scrollView;
	protected LinearLayout contentLayout;
	protected LinearLayout btnLayout;

	/**
	 * Set by showLoading and cleared when the loading dialog is cancelled; isLoading reports on
	 * it.
	 */
	AsyncTask<?,Integer,?> loadingTask;

	protected RelativeLayout headLayout;

	protected abstract int getContentId();

	protected abstract String getDiagTitle();

	protected abstract int getButtonId();
	
	// whether the exit button is shown; subclasses may override
	boolean showExitBtn() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Checked before super.onCreate, so an override of useBackgroundImage cannot rely on state
		// set up in onCreate.
		if (useBackgroundImage()) {
			Utility.setBackground(this);
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.pp_diag);

		ViewGroup diagLayout = (ViewGroup) findViewById(R.id.pp_diag);
		// The top margin is pp_diag_margin_top, plus pp_diag_margin_top_galaxys on Galaxy S
		// devices; onPrepareDialog adds the same offsets to the loading dialog so it lines up with
		// the frame.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) diagLayout.getLayoutParams();
		params.topMargin = getResources().getDimensionPixelSize(R.dimen.pp_diag_margin_top);
		if (Util.isGalaxyS()) params.topMargin += getResources().getDimensionPixelSize(R.dimen.pp_diag_margin_top_galaxys);
		diagLayout.setLayoutParams(params);

		TextView title = (TextView) findViewById(R.id.pp_diag_head_txt);
		title.setText(getDiagTitle());

		scrollView = (ScrollView) findViewById(R.id.pp_diag_scroll);
		contentLayout = (LinearLayout) findViewById(R.id.pp_diag_content);

		// The subclass content is inflated with contentLayout as its parent and attached to it.
		LayoutInflater.from(this.getApplicationContext()).inflate(getContentId(), contentLayout);
		
		btnLayout = (LinearLayout) findViewById(R.id.pp_diag_bottom);
				
		int btnId = getButtonId();
		// A button id of zero or below inflates no button row, which leaves btnLayout empty.
		if (btnId > 0) {
			LayoutInflater.from(this.getApplicationContext()).inflate(btnId, btnLayout);
		}
		// When the configured target server and app id mark the Olympic edition, the pp_diag_bi
		// image is hidden.
		if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
			ImageView bipImg = (ImageView) findViewById(R.id.pp_diag_bi);
			bipImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * True while a task is recorded and has not reached FINISHED, so a task that is pending or
	 * running counts as loading.
	 */
	synchronized protected boolean isLoading() {
		return (loadingTask != null && loadingTask.getStatus() != AsyncTask.Status.FINISHED);
	}
	
	/**
	 * The task is not executed here; this only records it and shows the loading dialog.
	 */
	protected void showLoading(AsyncTask<?,Integer,?> task) {
		loadingTask = task;
		showDialog(DIAG_LOADING);
	}
	
	public void stopLoading() {
		// This needs the loading dialog to have been shown through showDialog. It leaves
		// loadingTask set, so isLoading then follows the task's own status.
		dismissDialog(DIAG_LOADING);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Any id other than DIAG_LOADING becomes a confirm dialog with the message from
		// getErrorDiagMsgId.
		if( id == DIAG_LOADING ) {
			// The Activity's managed dialogs reuse this instance, so the sizing and placing done
			// on each show happen in onPrepareDialog instead.
			dialog = new Dialog(this, R.style.pp_dialog_loading);
			dialog.setContentView(R.layout.pp_diag_loading);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// A cancel interrupts the task and clears loadingTask, so isLoading turns
					// false.
					if( loadingTask != null ) {
						loadingTask.cancel(true);
						loadingTask = null;
					}
				}
			});
		}
		else
			dialog = UIHelper.makeConfirmDiag(this, getString(getErrorDiagMsgId(id)));
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if( id == DIAG_LOADING ) {
			View contentView = findViewById(R.id.pp_diag);
			// Sized to the measured pp_diag frame so the overlay matches it, which requires the
			// frame to have been laid out already.
			dialog.getWindow().setLayout(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// Gravity comes from the theme's layout_gravity attribute, defaulting to 0, and the
			// TypedArray is recycled once read.
			TypedArray gravityVal = getTheme().obtainStyledAttributes(new int[] {android.R.attr.layout_gravity});
			params.gravity = gravityVal.getInt(0, 0);
			gravityVal.recycle();
			// y starts from the activity window's own y plus the top margin used in onCreate, with
			// extra offsets for Galaxy S and Galaxy S2.
			params.y = getWindow().getAttributes().y + getResources().getDimensionPixelSize(R.dimen.pp_diag_margin_top);
			if (Util.isGalaxyS()) params.y += getResources().getDimensionPixelSize(R.dimen.pp_diag_margin_top_galaxys);
			if (Util.isGalaxyS2()) params.y += getResources().getDimensionPixelSize(R.dimen.pp_diag_loading_margin_top_galaxys);
			dialog.getWindow().setAttributes(params);
			// The keyboard is hidden each time the loading dialog is prepared, using the content
			// layout's window token.
			UIHelper.hideKeyboard(getApplicationContext(), contentLayout.getWindowToken());
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}

	/**
	 * DIAG_PROCESS_ERROR and any unknown id both map to pp_err_message_fail.
	 */
	protected int getErrorDiagMsgId(int id) {

		int msgId;
		switch (id) {
		case DIAG_NETWORK_ERROR:
			msgId = R.string.pp_error_network_diag;
			break;
		case DIAG_PROCESS_ERROR:
			msgId = R.string.pp_err_message_fail;
			break;
		case DIAG_PROCESS_ERROR_DUP_EMAIL:
			msgId = R.string.pp_signup_email_wrong_already;
			break;
		default:
			msgId = R.string.pp_err_message_fail;
		}
		return msgId;
	}

	/**
	 * Used to determine how to handle exception Throwable object for error.
	 * Shows dialog for network error, else shows dialog for process error
	 *
	 * @param e Throwable object for exception.
	 */
	protected void showErrorDiaglog(Throwable e) {
		// An ApiFailException whose result code is API_ERR_REQ_DUP_EMAIL gets the duplicate-email
		// message; other API failures and every other exception type get the process error.
		if (e instanceof TimeoutException || e instanceof RequestFailException) {
			showDialog(DIAG_NETWORK_ERROR);
		} else if (e instanceof ApiFailException) {
			ApiFailException ae = (ApiFailException) e;
			if (ae.resultCode == ErrorCode.API_ERR_REQ_DUP_EMAIL) {
				showDialog(DIAG_PROCESS_ERROR_DUP_EMAIL);
			} else {
				showDialog(DIAG_PROCESS_ERROR);
			}
		} else {
			showDialog(DIAG_PROCESS_ERROR);
		}
	}

	protected boolean useBackgroundImage() {
		return true;
	}

	protected void handleTokenException() {
		// Clicking the confirm dialog sets RESCODE_TOKEN_EXPIRED as the result, with no intent,
		// and finishes the activity.
		UIHelper.showConfirmDiag(PPDialog.this, getString(R.string.pp_err_token_expired), false, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(LoginController.RESCODE_TOKEN_EXPIRED);
				finish();
			}
		});
	}
}

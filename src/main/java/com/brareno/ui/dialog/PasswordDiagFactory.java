/*
 * Builds and wires the dialogs of a password check flow for an Activity that manages dialogs by
 * id. createPasswdInputDiag makes a PasswordInputDiag whose confirm button passes an entry of at
 * least six characters to an OnPasswordCheckListener, and whose forget button switches to a dialog
 * id the caller supplies. createSendPasswdMailDiag makes a SendPasswdDiag that shows the logged-in
 * member's email and sends a request through changeMyEmailCertification. On success or cancel it
 * shows the password input dialog again by id, while loading and failure use the other ids passed
 * in.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PPUser;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

public class PasswordDiagFactory {
	
	/**
	 * @param diagIdPasswordFind Dialog shown when the forget button is clicked.
	 * @param checkListener When the confirm button click.
	 * @param cancelListener When the dialog is cancelled.
	 */
	public static PasswordInputDiag createPasswdInputDiag(final Activity act, final int diagIdPasswordFind, String content, boolean isContentAlignCenter, final OnPasswordCheckListener checkListener, DialogInterface.OnCancelListener cancelListener) {
		final PasswordInputDiag passwdDiag = new PasswordInputDiag(act);
		passwdDiag.getOkButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String inputText = passwdDiag.getPasswordEditText().getText().toString();
				// This is a length check only: "abc12" (5 characters) shows a toast and keeps the
				// dialog open, while "abc123" hides the keyboard and reaches checkListener, which
				// decides what happens to the dialog.
				if (inputText.length() < 6) {
					Toast.makeText(act, R.string.pp_signup_pass_wrong, Toast.LENGTH_SHORT).show();
				} else {
					UIHelper.hideKeyboard(act, passwdDiag.getPasswordEditText().getWindowToken());
					checkListener.onCheck(inputText);
				}
			}
		});
		
		passwdDiag.getPasswordForgetButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input dialog is dismissed before the activity shows the find-password
				// dialog, so only one of them is on screen.
				passwdDiag.dismiss();
				act.showDialog(diagIdPasswordFind);
			}
		});
		
		passwdDiag.setOnCancelListener(cancelListener);
		passwdDiag.setOnKeyListener(new DialogInterface.OnKeyListener() {			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes every key event except BACK and DEL before the dialog
				// handles it; BACK still reaches the dialog, so it can cancel and run
				// cancelListener.
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL) {
					return false;
				}
				return true;
			}
		});
		
		final TextView contentView = passwdDiag.getContentView();
		contentView.setText(content);
		if (!isContentAlignCenter) {
			// The cast assumes the content view sits in a LinearLayout; left gravity replaces the
			// layout's own placement when centring is not wanted.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
			layoutParams.gravity = Gravity.LEFT;
			contentView.setLayoutParams(layoutParams);
		}
		
		return passwdDiag;
	}
	
	public static Dialog createSendPasswdMailDiag(final Activity act, final int diagIdPasswordInput, final int diagIdLoading, final int diagIdFail) {
		// The email is read once, when the dialog is built, from the current login member, and
		// serves both as the displayed text and as the request's only field.
		final String memberEmail = PPCore.getInstance().getLoginMember().getEmail();
		final SendPasswdDiag sendPasswdDiag = new SendPasswdDiag(act, memberEmail, diagIdPasswordInput);
		sendPasswdDiag.getSendButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.showDialog(diagIdLoading);
				PPUser user = new PPUser();
				user.setEmail(memberEmail);
				PPCore.getInstance().changeMyEmailCertification(new ApiCallbackAdapter<Boolean>() {
					@Override
					public void onSuccess(Boolean value) {
						// removeDialog drops the activity's managed loading dialog rather than
						// just hiding it. On success the send dialog closes and the password input
						// returns; on error the send dialog stays open beneath the failure dialog.
						act.removeDialog(diagIdLoading);
						sendPasswdDiag.dismiss();
						act.showDialog(diagIdPasswordInput);
					}
					@Override
					public void onError(Throwable e) {
						act.removeDialog(diagIdLoading);
						act.showDialog(diagIdFail);
					}
				}, user);
			}
		});
		
		sendPasswdDiag.setOnKeyListener(new DialogInterface.OnKeyListener() {			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL) {
					return false;
				}
				return true;
			}
		});
		
		return sendPasswdDiag;
	}
	
	/**
	 * A dialog built on the shared pp_diag layout with reset-password content; cancelling it, for
	 * example with BACK, shows the password input dialog again.
	 */
	static class SendPasswdDiag extends Dialog {
		
		Button sendBtn;
		public SendPasswdDiag(final Activity context, String memberEmail, final int diagIdPasswordInput) {
			super(context, R.style.pp_dialog);
			setContentView(R.layout.pp_diag);
			// The pp_diag_bi image is hidden when Util.isOlympicEdition returns true for the
			// configured target server and app id.
			if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
				((ImageView) findViewById(R.id.pp_diag_bi)).setVisibility(View.GONE);
			}
			TextView headText = (TextView) findViewById(R.id.pp_diag_head_txt);
			headText.setText(getContext().getString(R.string.pp_reset_passwd));
			
			ViewGroup cont = (ViewGroup) findViewById(R.id.pp_diag_content);
			getLayoutInflater().inflate(R.layout.pp_diag_reset_passwd_exist, cont);
			
			LinearLayout bottom = (LinearLayout) findViewById(R.id.pp_diag_bottom);
			getLayoutInflater().inflate(R.layout.pp_diag_reset_passwd_btn, bottom);
			
			sendBtn = (Button) findViewById(R.id.pp_diag_reset_passwd_send_code);
			sendBtn.setText(R.string.pp_confirm);
			
			TextView memberEmailText = (TextView) findViewById(R.id.pp_member_email);
			memberEmailText.setText(memberEmail);
			
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					context.showDialog(diagIdPasswordInput);
				}
			});
		}
		
		Button getSendButton() {
			return sendBtn;
		}
	}
	
	public interface OnPasswordCheckListener {
		void onCheck(String passwd);
	}
	
}

/*
 * A dialog asking for a password, built by inflating check-password content and buttons into the
 * shared pp_diag layout. Package accessors hand out the confirm, forget, edit and content views so
 * PasswordDiagFactory can attach behaviour. The public setters make the optional button, the link
 * and the top text visible and fill them.
 */
package com.brareno.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.R;

public class PasswordInputDiag extends Dialog {
	
	EditText passwdEt;
	
	public PasswordInputDiag(Context context) {
		super(context, R.style.pp_dialog);
		
		setContentView(R.layout.pp_diag);
		// setTitle is overridden to write into the head text view, so it has to run after
		// setContentView has created that view.
		setTitle(R.string.pp_payment_input_passwd_title);
		
		if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
			((ImageView) findViewById(R.id.pp_diag_bi)).setVisibility(View.GONE);
		}

		getLayoutInflater().inflate(R.layout.pp_diag_check_passwd, (ViewGroup)findViewById(R.id.pp_diag_content));
		LinearLayout bottom = (LinearLayout)findViewById(R.id.pp_diag_bottom);
		bottom.setBackgroundResource(R.drawable.pp_diag_bottom_bg_1);
		getLayoutInflater().inflate(R.layout.pp_diag_check_passwd_btn, bottom);
		
		passwdEt = (EditText) findViewById(R.id.pp_diag_check_passwd_password);
		passwdEt.setHint(R.string.pp_check_passwd_hint);
		
		findViewById(R.id.pp_diag_check_passwd_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		getPasswordEditText().setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME Done action submits, by clicking the confirm button and so reusing
				// whatever listener was set on it; returning false keeps the default editor
				// handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					getOkButton().performClick();
				}
				return false;
			}
		});
		// Keeps the soft keyboard hidden when the dialog first opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	/**
	 * You can set a text of title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		// Both setTitle forms end here, because Dialog.setTitle(int) resolves the string resource
		// and calls this method.
		TextView titleText = (TextView) findViewById(R.id.pp_diag_head_txt);
		titleText.setText(title);
	}
	
	public Button getOkButton() {
		return (Button) findViewById(R.id.pp_diag_check_passwd_btn_confirm);
	}
	
	EditText getPasswordEditText() {
		return passwdEt;
	}
	
	Button getPasswordForgetButton() {
		return (Button) findViewById(R.id.pp_diag_check_passwd_forget);
	}
	
	TextView getContentView() {
		return (TextView) findViewById(R.id.pp_diag_check_passwd_content);
	}
	
	public void setOptionalButton(String text, View.OnClickListener onClickListener) {
		Button optionalBtn = (Button) findViewById(R.id.pp_diag_check_passwd_optional);
		optionalBtn.setVisibility(View.VISIBLE);
		optionalBtn.setOnClickListener(onClickListener);
		optionalBtn.setText(text);
	}
	
	/**
	 * Add a optional link.
	 */
	public void setOptionalLink(int stringResId, View.OnClickListener onClickListener) {
		TextView tv = (TextView) findViewById(R.id.pp_diag_check_passwd_optional_link);
		tv.setVisibility(View.VISIBLE);
		// The string resource is wrapped in u tags and parsed by Html.fromHtml, so the link text
		// appears underlined.
		tv.setText(Html.fromHtml(String.format("<u>%s</u>", getContext().getString(stringResId))));
		tv.setOnClickListener(onClickListener);
	}
	
	/**
	 * Add a text that is large on the top of password input dialog.
	 */
	public void setTopText (String titleText) {
		View checkTop = findViewById(R.id.pp_diag_check_passwd_top);
		checkTop.setVisibility(View.VISIBLE);
		
		TextView textTop = (TextView) findViewById(R.id.pp_diag_check_passwd_top_text);
		textTop.setText(titleText);
		
		// Moves the container's side padding onto every child except the top block, so the top
		// block spans the full width while the rest keep their inset. With a left padding of 16px,
		// the container becomes 0,0,0,3 and every other child gains 16 on both its left and right
		// margins. The left padding value is used for both sides.
		ViewGroup containerView = (ViewGroup) findViewById(R.id.pp_diag_content);
		int sidePaddingSize = containerView.getPaddingLeft();
		containerView.setPadding(0, 0, 0, 3);
		for (int idx = 0; idx < containerView.getChildCount(); idx++) {
			View childView = containerView.getChildAt(idx);
			if (childView == checkTop) {
				continue;
			}
			LinearLayout.LayoutParams lParams = (android.widget.LinearLayout.LayoutParams) childView.getLayoutParams();
			lParams.leftMargin += sidePaddingSize;
			lParams.rightMargin += sidePaddingSize;
			childView.setLayoutParams(lParams);
		}
	}
}

/*
 * Lets the member edit text and post it to one SNS service. init picks the service from the intent
 * and wires a watcher that updates the remaining-characters counter and enables the post button;
 * only then does it fill the edit box. post sends the text with postSns and reports success or
 * failure to the delegate from PPImpl.
 */
package com.brareno.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

/**
 * Posts the "CONTENT" text, as edited, to the "SNS" service and tells the delegate how it went.
 * A Twitter post is held to 140 characters.
 */
public class PPPostOnSns extends PPTitleActivity {
	static final int TWT_MAX_LENGTH = 140;
	SnsService svc;
	EditText edit;
	Button postBtn;

	@Override
	void init() {
		svc = (SnsService) getIntent().getSerializableExtra("SNS");
		setTitle(getString(R.string.pp_post_sns_title, getString(getSnsNameRes(svc))));
		edit = (EditText) findViewById(R.id.pp_post_sns_edit);
		postBtn = (Button) findViewById(R.id.pp_btn_confirm);
		final TextView over = (TextView) findViewById(R.id.pp_post_sns_over);
		over.setVisibility(svc == SnsService.TWT ? View.VISIBLE : View.GONE);
		// The watcher is added before the setText below, so the initial content already sets the
		// counter and the button state.
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: 150 characters leave -10 and disable posting for Twitter; other
				// services only need non-empty text, and their counter stays hidden.
				int left = TWT_MAX_LENGTH - s.length();
				over.setText(String.valueOf(left));
				postBtn.setEnabled(s.length() > 0 && (svc != SnsService.TWT || left >= 0));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edit.setText(getIntent().getStringExtra("CONTENT"));
		postBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post();
			}
		});
		stopLoadingSplash();
	}

	void post() {
		PPCore.getInstance().postSns(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onPrepare() {
				showLoadingSplash();
			}

			@Override
			public void onSuccess(Boolean result) {
				stopLoadingSplash();
				PPImpl.getInstance().getDelegate().onPostToSns(svc);
				// Success reports to the delegate, sets RESULT_OK and finishes; failure keeps the
				// screen and the text so the member can post again.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(Throwable e) {
				stopLoadingSplash();
				PPImpl.getInstance().getDelegate().onPostToSnsFail(svc, e);
				UIHelper.makeConfirmDiag(PPPostOnSns.this, getString(R.string.pp_err_post_on_sns)).show();
			}
		}, svc, edit.getText().toString());
	}

	static int getSnsNameRes(SnsService svc) {
		switch (svc) {
		case TWT:
			return R.string.pp_sns_twt;
		case KAIXIN:
			return R.string.pp_sns_kaixin;
		case WEIBO:
			return R.string.pp_sns_weibo;
		// Any other service gets the pp_sns_fb name.
		default:
			return R.string.pp_sns_fb;
		}
	}

	@Override
	int getContentId() {
		return R.layout.pp_post_on_sns;
	}

	@Override
	protected void reloadData() {
		// There is no data to fetch, so reloading just shows the content.
		stopLoadingSplash();
	}
}

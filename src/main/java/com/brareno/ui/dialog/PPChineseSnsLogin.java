/*
 * Runs a sign-in with Weibo or Kaixin, chosen by the "SNS" string extra, registers the resulting
 * token with PPCore, and finishes with a result intent naming the service. For Weibo, a worker
 * thread fetches an OAuth request token and authorization URL, and the handler brings control back
 * to the UI thread to show a PPSNSConnDialog. That dialog's completion starts a second worker
 * thread, which trades the verifier for an access token that is then registered on the UI thread.
 * The weiboUri field links these steps: it first holds the authorization URL, is cleared once the
 * dialog is shown, and then holds the callback URI. Kaixin goes straight to the Kaixin SDK's
 * authorize call, with AuthListener handling the outcome.
 */
package com.brareno.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.kaixin.connect.Kaixin;
import com.kaixin.connect.Util;
import com.kaixin.connect.exception.KaixinAuthError;
import com.kaixin.connect.listener.KaixinAuthListener;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.model.SnsService;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.UIHelper;

import weibo4android.OAuthConstant;
import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class PPChineseSnsLogin extends PPBaseActivity {

	/**
	 * In onCreateDialog the cancel ids map to the pp_err_reg_sns_token_* strings and the error ids
	 * map to the pp_err_*_conn strings.
	 */
	final private static int DIAG_CANCEL_CONFIRM_WEIBO = 990;
	final private static int DIAG_CANCEL_CONFIRM_KAIXIN = 991;
	final private static int DIAG_ERROR_CONFIRM_WEIBO = 980;
	final private static int DIAG_ERROR_CONFIRM_KAIXIN = 981;

	private ProgressDialog mProgress;

	/**
	 * Static, so it is shared by every instance of this activity; onBackPressed reads it to choose
	 * which service's cancel dialog and result to produce.
	 */
	private static SnsService svc;
	/**
	 * Created while the activity is constructed on the UI thread, so Runnables posted to it from
	 * the worker threads run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Holds whichever worker thread was started last, since both startWeiboTask and regiWeiboToken
	 * reassign it.
	 */
	private Thread weiboTask;

	private Uri weiboUri = null;
	/**
	 * Access token and secret from the verifier exchange; the regiWeiboToken Runnable registers
	 * them only when both are non-null.
	 */
	private String weiboToken = null;
	private String weiboTokenS = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The progress dialog stays up while the Weibo request token is fetched; the Kaixin branch
		// dismisses it before handing over to the SDK.
		mProgress = new ProgressDialog(this);
		mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgress.setMessage(getResources().getString(R.string.pp_loading));

		mProgress.show();

		Util.clearCookies(this);

		// The extra must be present, as equals is called on it directly; any value other than the
		// Weibo enum name takes the Kaixin branch.
		if (getIntent().getStringExtra("SNS").equals(SnsService.WEIBO.name())) {
			svc = SnsService.WEIBO;
			startWeiboTask();
		} else {
			svc = SnsService.KAIXIN;
			final String[] PERMISSIONS = new String[] { "basic", "create_records",
					"user_records", "send_message" };
			Kaixin kaixin;
			kaixin = Kaixin.getInstance();
			kaixin.clearStorage(this);
			mProgress.dismiss();
			kaixin.authorize(this, PERMISSIONS, new AuthListener());
		}
	}

	/**
	 * Only onAuthComplete registers a token; every other callback requests a confirm dialog, sets
	 * RESULT_CANCELED and finishes.
	 */
	class AuthListener implements KaixinAuthListener {
		public void onAuthComplete(Bundle values) {
			// Kaixin supplies no token secret, so an empty string is passed in its place; the
			// activity finishes only from the registration callbacks, with RESULT_OK on success.
			PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {

				@Override
				public void onPrepare() {
				}

				@Override
				public void onError(Throwable e) {
					setActResult(RESULT_CANCELED, SnsService.KAIXIN);
					finish();
				}

				@Override
				public void onSuccess(Boolean result) {
					setActResult(RESULT_OK, SnsService.KAIXIN);
					finish();
				}
			}, SnsServiceToken.getChineseSNSToken(SnsService.KAIXIN, values.getString("access_token"), ""));

		}

		public void onAuthError(KaixinAuthError error) {
			showDialog(DIAG_ERROR_CONFIRM_KAIXIN);
			setActResult(RESULT_CANCELED, SnsService.KAIXIN);
			finish();

		}

		public void onAuthCancelLogin() {
			showDialog(DIAG_CANCEL_CONFIRM_KAIXIN);
			setActResult(RESULT_CANCELED, SnsService.KAIXIN);
			finish();

		}

		public void onCancel() {
			showDialog(DIAG_CANCEL_CONFIRM_KAIXIN);
			setActResult(RESULT_CANCELED, SnsService.KAIXIN);
			finish();
		}

		public void onAuthCancel(Bundle values) {
			showDialog(DIAG_ERROR_CONFIRM_KAIXIN);
			setActResult(RESULT_CANCELED, SnsService.KAIXIN);
			finish();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns null for any id not listed, because diag starts null and nothing else assigns it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog diag = null;

		switch (id) {
		case DIAG_CANCEL_CONFIRM_WEIBO:
			diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_reg_sns_token_weibo));
			break;
		case DIAG_CANCEL_CONFIRM_KAIXIN:
			diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_reg_sns_token_kaixin));
			break;
		case DIAG_ERROR_CONFIRM_WEIBO:
			diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_weibo_conn));
			break;
		case DIAG_ERROR_CONFIRM_KAIXIN:
			diag = UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_kaixin_conn));
			break;
		}

		return diag;
	}

	/**
	 * The result intent carries the service enum under "SNS", the same key as the incoming string
	 * extra, so the result names the service it belongs to.
	 */
	protected void setActResult(int resCode, SnsService svc) {
		Intent i = new Intent();
		i.putExtra("SNS", svc);
		setResult(resCode, i);
	}

	/**
	 * onComplete stores the callback URI in weiboUri, shows the progress dialog again and starts
	 * the verifier exchange on a worker thread; onError and onCancel cancel the activity.
	 */
	private com.brareno.ui.dialog.PPSNSConnDialog weiboAuthDialog(
			SnsService svc, Uri uri) {
		return new com.brareno.ui.dialog.PPSNSConnDialog(this, svc, uri, new com.brareno.ui.dialog.PPSNSConnDialog.PPChineseoAuthListener() {

			@Override
			public void onError(SnsService svc) {
				showDialog(DIAG_ERROR_CONFIRM_WEIBO);
				setActResult(RESULT_CANCELED, svc);
				finish();
			}

			@Override
			public void onComplete(Uri uri, SnsService svc) {
				mProgress.show();
				weiboUri = uri;
				regiWeiboToken();
			}

			@Override
			public void onCancel(SnsService svc) {
				showDialog(DIAG_CANCEL_CONFIRM_WEIBO);
				setActResult(RESULT_CANCELED, svc);
				finish();
			} } );
	}

	// ------------------------------------------------------------------------------------
	// Weibo Authentication
	// ------------------------------------------------------------------------------------

	private void startWeiboTask() {
		// The network calls run on this thread, and their results return to the UI thread through
		// handler.
		weiboTask = new Thread(null, getWeiboInfo, "WEIBO");
		weiboTask.start();
	}

	private Runnable getWeiboInfo = new Runnable() {
		public void run() {
			processingWeiboTask();
		}
	};

	private void processingWeiboTask() {
		// The weibo4j settings are supplied as system properties, so they are in place before the
		// Weibo client below is created.
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);

		Weibo weibo = new Weibo();

		try {
			RequestToken requestToken = weibo.getOAuthRequestToken("brareno://weibo");
			OAuthConstant.getInstance().setRequestToken(requestToken);
			weiboUri = Uri.parse(requestToken.getAuthenticationURL() + "&display=mobile");
		} catch (WeiboException e) {
			// On failure weiboUri stays null, and showWeiboDialog then takes its cancel branch.
			e.printStackTrace();
		}
		// Posted whether or not the request succeeded, so the progress dialog is dismissed on the
		// UI thread in both cases.
		handler.post(showWeiboDialog);
		
	}

	private Runnable showWeiboDialog = new Runnable() {
		public void run() {
			mProgress.dismiss();
			if (weiboUri != null) {
				com.brareno.ui.dialog.PPSNSConnDialog dialog = weiboAuthDialog(SnsService.WEIBO, weiboUri);
				dialog.show();
				// Cleared after use; onComplete later sets it to the callback URI.
				weiboUri = null;
			} else {
				showDialog(DIAG_CANCEL_CONFIRM_WEIBO);
				setActResult(RESULT_CANCELED, SnsService.WEIBO);
				finish();
			}
		}
	};

	// ------------------------------------------------------------------------------------
	// register WEIBO Token
	// ------------------------------------------------------------------------------------

	private void regiWeiboToken() {
		weiboTask = new Thread(null, getWeiboToken, "Register");
		weiboTask.start();
	}

	private Runnable getWeiboToken = new Runnable() {
		public void run() {
			processingWeiboToken();
		}
	};

	/**
	 * A successful exchange posts regiWeiboToken; a failed one posts the Weibo error and ends.
	 */
	private void processingWeiboToken() {
		 try {
		RequestToken requestToken;
		 // The oauth_verifier query parameter of the callback URI is exchanged for an access
		 // token; with a null weiboUri nothing is exchanged or posted.
		 if (weiboUri != null) {
		 requestToken =OAuthConstant. getInstance().getRequestToken();
		 AccessToken accessToken = requestToken.getAccessToken(weiboUri.getQueryParameter("oauth_verifier"));
		 OAuthConstant.getInstance().setAccessToken(accessToken);
		 // Token and secret are copied into fields so the posted Runnable can read them on the UI
		 // thread.
		 weiboToken = accessToken.getToken();
		 weiboTokenS = accessToken.getTokenSecret();
		 handler.post(regiWeiboToken);
		 }
		 } catch (WeiboException e) {
			 // The failure handling is posted to the handler so the dialogs and finish run on the
			 // UI thread instead of this worker thread.
			 handler.post(new Runnable() {
				 public void run() {
					 mProgress.dismiss();
					 showDialog(DIAG_ERROR_CONFIRM_WEIBO);
					 setActResult(RESULT_CANCELED, SnsService.WEIBO);
					 finish();
				 }
			 });
		 }
	}

	private Runnable regiWeiboToken = new Runnable() {
		public void run() {
			// If either part is missing the Runnable does nothing; otherwise both callbacks
			// dismiss the progress dialog before setting the result and finishing.
			if( weiboTokenS != null && weiboToken != null )
				PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {

					@Override
					public void onPrepare() {
					}

					@Override
					public void onError(Throwable e) {
						mProgress.dismiss();
						setActResult(RESULT_CANCELED, SnsService.WEIBO);
						finish();
					}

					@Override
					public void onSuccess(Boolean result) {
						mProgress.dismiss();
						setActResult(RESULT_OK, SnsService.WEIBO);
						finish();
					}

				}, SnsServiceToken.getChineseSNSToken(SnsService.WEIBO, weiboToken, weiboTokenS));
		}
	};

	@Override
	public void onBackPressed() {
		// The static svc picks the service; the confirm dialog is requested, RESULT_CANCELED is
		// set and finish is called before the default back handling.
		if (svc == SnsService.WEIBO) {
			showDialog(DIAG_CANCEL_CONFIRM_WEIBO);
			setActResult(RESULT_CANCELED, SnsService.WEIBO);
			finish();
		} else {
			showDialog(DIAG_CANCEL_CONFIRM_KAIXIN);
			setActResult(RESULT_CANCELED, SnsService.KAIXIN);
			finish();
		}
		super.onBackPressed();
	}

}

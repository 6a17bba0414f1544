/*
 * Hosts a WebView on the authorisation URI and watches every URL it is about to load or starts to
 * load. The first URL whose scheme is CALLBACK_SCHEME ends the dialog and reaches the listener as
 * onComplete; a load error or a cancel ends it otherwise. The ended flag, set by end(), is shared
 * by all these paths so that only the first of them is reported.
 */
package com.brareno.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.core.model.SnsService;

/**
 * OAuth web dialog: shows the service's authorisation page and reports the redirect to the
 * app's callback (scheme {@link #CALLBACK_SCHEME}) with its URI, a page error, or a cancel.
 * The listener hears exactly one of them.
 */
public class PPSNSConnDialog extends Dialog {

	public static final String CALLBACK_SCHEME = "brareno";

	public interface PPChineseoAuthListener {
		void onComplete(Uri uri, SnsService svc);

		void onError(SnsService svc);

		void onCancel(SnsService svc);
	}

	private final SnsService svc;
	private final Uri uri;
	private final PPChineseoAuthListener listener;
	/**
	 * Set once by end() and never cleared, so a dialog reports at most one outcome.
	 */
	private boolean ended = false;
	WebView webView;

	public PPSNSConnDialog(Context context, SnsService svc, Uri uri, PPChineseoAuthListener listener) {
		super(context);
		this.svc = svc;
		this.uri = uri;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the callback URL itself.
				return checkCallback(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Checked here too, so a callback URL that reaches loading is still caught; end()
				// keeps a second report from reaching the listener.
				if (!checkCallback(url)) {
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error ends the dialog unless an outcome was already reported.
				if (end()) {
					listener.onError(svc);
				}
			}
		});
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// A cancel after completion or error is ignored, because end() then returns false.
				if (end()) {
					listener.onCancel(svc);
				}
			}
		});
		// A page that is already the callback (e.g. an instant redirect) completes without
		// loading; it is checked once the dialog shows, so that it can be dismissed.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!checkCallback(uri.toString())) {
					webView.loadUrl(uri.toString());
				}
			}
		});
	}

	/** True (and the listener told) when the url is the callback. */
	boolean checkCallback(String url) {
		Uri u = Uri.parse(url);
		if (!CALLBACK_SCHEME.equals(u.getScheme())) {
			return false;
		}
		if (end()) {
			listener.onComplete(u, svc);
		}
		// True even when an outcome was already reported, so the WebView still does not load the
		// callback URL.
		return true;
	}

	/**
	 * Returns true on the first call only and dismisses the dialog if it is shown; callers notify
	 * the listener only on true.
	 */
	private boolean end() {
		if (ended) {
			return false;
		}
		ended = true;
		if (isShowing()) {
			// dismiss(), unlike cancel(), does not run the cancel listener.
			dismiss();
		}
		return true;
	}
}

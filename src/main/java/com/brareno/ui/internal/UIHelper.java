/*
 * Static helpers shared by the SDK screens. The dialog builders give their message view the fixed
 * id DIAG_MESSAGE_ID and create the dialog before returning it. Launchers open the dashboard,
 * merge, SNS, EULA and external URL screens, and one helper wires the terms links of sign-up
 * layouts. Device helpers cover the keyboard, orientation and web cookies. The mutable statics
 * showedToastBanner and mopSsnErrorCnt are shared process-wide, so a change made by one screen is
 * seen by all.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.ToastBannerType;
import com.brareno.ui.R;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.activity.PPEula;
import com.brareno.ui.activity.PPPostOnSns;
import com.brareno.ui.activity.PPSnsFriend;
import com.brareno.ui.dialog.login.MemberMergeController;

import java.util.EnumSet;
import java.util.Set;

/**
 * Dialogs, navigation and small device helpers shared by the SDK screens.
 */
public class UIHelper {

	/** Result code that closes every SDK screen back to the game. */
	public static final int RESULT_EXIT_TO_GAME = 1123899;

	/** Id of the message view in confirm and loading dialogs; callers set text on it. */
	public static final int DIAG_MESSAGE_ID = 888;

	private static final String SDK_VERSION = "1.0.0";

	/** Banner types the delegate shows as toasts; the game may remove some. */
	public static final Set<ToastBannerType> showedToastBanner = EnumSet.allOf(ToastBannerType.class);

	/** Failed SSN checks on the MOP input; five or more force the 13-digit form. */
	public static int mopSsnErrorCnt = 0;

	/**
	 * PPLogin passes this as the SDK version argument of PPCore.login.
	 */
	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	/** Timeouts and failed HTTP requests: the network, not the service, is at fault. */
	public static boolean isNetworkError(Throwable e) {
		return e instanceof TimeoutException || e instanceof RequestFailException;
	}

	public static AlertDialog makeConfirmDiag(Activity act, String msg) {
		// A single confirm button with a null listener, so tapping it only dismisses the dialog.
		return makeConfirmDiag(act, msg, false, null, R.string.pp_confirm);
	}

	/**
	 * A message with a confirm button and, when hasCancel, a cancel button; both report to listener
	 * (BUTTON_POSITIVE / BUTTON_NEGATIVE), and a null listener just closes the dialog.
	 */
	public static AlertDialog makeConfirmDiag(Activity act, String msg, boolean hasCancel,
			DialogInterface.OnClickListener listener, int confirmResId) {
		TextView msgView = new TextView(act);
		msgView.setId(DIAG_MESSAGE_ID);
		msgView.setText(msg);
		msgView.setGravity(Gravity.CENTER);
		// 16 dp of padding, converted to pixels for this device's density.
		int pad = Utility.convertDpToPx(16, act.getResources());
		msgView.setPadding(pad, pad, pad, pad);
		AlertDialog.Builder b = new AlertDialog.Builder(act).setView(msgView).setPositiveButton(confirmResId, listener);
		if (hasCancel) {
			b.setNegativeButton(R.string.pp_cancel, listener);
		}
		return created(b.create());
	}

	public static void showConfirmDiag(Activity act, String msg) {
		makeConfirmDiag(act, msg).show();
	}

	public static void showConfirmDiag(Activity act, String msg, boolean hasCancel, DialogInterface.OnClickListener listener) {
		makeConfirmDiag(act, msg, hasCancel, listener, R.string.pp_confirm).show();
	}

	/** A spinner with a message that back does not close; the caller dismisses it. */
	public static AlertDialog getLoadingDiag(Activity act, int msgResId) {
		LinearLayout ll = new LinearLayout(act);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		int pad = Utility.convertDpToPx(16, act.getResources());
		ll.setPadding(pad, pad, pad, pad);
		ll.addView(new ProgressBar(act));
		TextView msgView = new TextView(act);
		msgView.setId(DIAG_MESSAGE_ID);
		msgView.setText(msgResId);
		msgView.setPadding(pad, 0, 0, 0);
		ll.addView(msgView);
		AlertDialog diag = new AlertDialog.Builder(act).setView(ll).create();
		diag.setCancelable(false);
		return created(diag);
	}

	/** Builds the dialog's views now, so the message view can be found before the dialog shows. */
	private static AlertDialog created(AlertDialog diag) {
		diag.create();
		return diag;
	}

	public static Dialog makeActionSheet(Activity act, int titleResId, int itemsResId, DialogInterface.OnClickListener listener) {
		// Items come from an array resource, and the listener's which is the index into that
		// array. The cancel button has a null listener, so cancelling only closes the sheet
		// without calling listener.
		return new AlertDialog.Builder(act).setTitle(titleResId).setItems(itemsResId, listener)
				.setNegativeButton(R.string.pp_cancel, null).create();
	}

	public static void hideKeyboard(Context ctx, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A null window token, as when nothing has focus, is skipped rather than passed to the
		// input manager.
		if (imm != null && windowToken != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	public static void openUrl(Context ctx, String url) {
		// Null or empty URLs return without starting anything.
		if (url == null || url.length() == 0) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets this start the viewer from a non-Activity context, where startActivity
		// requires that flag.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
	}

	/** Closes this screen and, through RESULT_EXIT_TO_GAME, every SDK screen under it. */
	public static void exitToGame(Activity act) {
		// The keyboard is hidden before finishing, while the focused view and its window token
		// still exist.
		View focus = act.getCurrentFocus();
		if (focus != null) {
			hideKeyboard(act, focus.getWindowToken());
		}
		act.setResult(RESULT_EXIT_TO_GAME);
		act.finish();
	}

	/** The logged-in member's nickname, or the platform's name for a guest. */
	public static String getUserName(Context ctx) {
		if (PPCore.getInstance().isLoggedIn()) {
			// Relies on getLoginMember being non-null whenever isLoggedIn is true.
			return PPCore.getInstance().getLoginMember().getNickname();
		}
		return ctx.getString(R.string.pp_pp_title);
	}

	/** The dashboard is always the SDK's outermost screen, so it reports appearing to the delegate. */
	public static void openDashboard(Activity act, BrareNoMain.TabId tab) {
		Intent i = new Intent(act, BrareNoMain.class);
		i.putExtra("TAB", tab);
		i.putExtra("WHITELABEL_TOP", true);
		act.startActivity(i);
	}

	/** The anonymous member registers (or merges) first; the caller gets RESULT_OK under reqCode. */
	public static void openAnonymousMerge(Activity act, int reqCode, Bundle extra, String nickname) {
		Intent i = new Intent(act, MemberMergeController.class);
		if (extra != null) {
			i.putExtras(extra);
		}
		// These are put after extra is copied, so MEMBER_NAME and ETC override same-named keys in
		// extra. reqCode is sent both as the request code and as the ETC extra.
		i.putExtra("MEMBER_NAME", nickname);
		i.putExtra("ETC", reqCode);
		act.startActivityForResult(i, reqCode);
	}

	public static void openSnsPost(Activity act, SnsService svc, SnsLoginListener listener) {
		// The listener must not be null. Both hooks run before startActivity, and the post text
		// becomes the CONTENT extra.
		listener.onMoveToPostScreen();
		Intent i = new Intent(act, PPPostOnSns.class);
		i.putExtra("SNS", svc);
		i.putExtra("CONTENT", listener.getSnsPostContent());
		act.startActivity(i);
	}

	public static void openSnsFriend(Activity act, SnsService svc, SnsLoginListener listener) {
		listener.onMoveToFindScreen();
		Intent i = new Intent(act, PPSnsFriend.class);
		i.putExtra("SNS", svc);
		act.startActivity(i);
	}

	/**
	 * The sheet of services to find friends on, pp_friend_search_types (or _chinese) in this order.
	 * A service not connected yet goes through its login first, whose result opens PPSnsFriend.
	 */
	public static Dialog findFriend(final Activity act, final SnsLoginListener listener) {
		final boolean chinese = PPCore.getInstance().isUsingChineseSNS();
		// which indexes this array directly, so the order must match the chosen string array. For
		// example, the first item (which = 0) picks FB, or WEIBO when Chinese SNS is in use.
		final SnsService[] services = chinese ? new SnsService[] { SnsService.WEIBO, SnsService.KAIXIN }
				: new SnsService[] { SnsService.FB, SnsService.TWT };
		return makeActionSheet(act, R.string.pp_friend_search,
				chinese ? R.array.pp_friend_search_types_chinese : R.array.pp_friend_search_types,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SnsService svc = services[which];
						// An unconnected service opens its login for a result under request code
						// 1123403, delivered to act. On that path the listener hooks are not
						// called.
						if (!PPCore.getInstance().isSnsConnected(svc))
							SnsLoginHelper.openSnsLogin(act, svc, 1123403);
						else
							openSnsFriend(act, svc, listener);
					}
				});
	}

	public static void showEula(Activity act, EulaLinkItem item) {
		Intent i = new Intent(act, PPEula.class);
		// EulaLinkItem is Serializable, which lets it travel under the EULA extra.
		i.putExtra("EULA", item);
		act.startActivity(i);
	}

	/**
	 * Underlines the terms links of a sign-up layout and opens each; the location terms exist only
	 * in Korean.
	 */
	public static void setEulaHyperLink(final Activity act) {
		setEulaLink(act, R.id.pp_diag_signup_eula, new EulaLinkItem(R.string.pp_eula, R.string.pp_eula_url));
		setEulaLink(act, R.id.pp_diag_signup_eula_privacy, new EulaLinkItem(R.string.pp_eula_privacy, R.string.pp_eula_privacy_url));
		setEulaLink(act, R.id.pp_diag_signup_eula_loc, new EulaLinkItem(R.string.pp_eula_loc, R.string.pp_eula_loc_long, R.string.pp_eula_loc_url));
		if (!Utility.isKoreanLocale()) {
			hide(act.findViewById(R.id.pp_diag_signup_eula_loc));
			// The separator view pp_diag_tv_second_pipe is hidden together with the location link.
			hide(act.findViewById(R.id.pp_diag_tv_second_pipe));
		}
	}

	private static void setEulaLink(final Activity act, int viewId, final EulaLinkItem item) {
		TextView tv = (TextView) act.findViewById(viewId);
		// A layout without this view is skipped, so setEulaHyperLink can run on layouts that lack
		// some of the links.
		if (tv == null) {
			return;
		}
		// The title is wrapped in <u> and parsed by Html.fromHtml, which renders it underlined.
		tv.setText(Html.fromHtml("<u>" + Utility.getResourceSafely(act.getResources(), item.getTitleResId()) + "</u>"));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEula(act, item);
			}
		});
	}

	private static void hide(View v) {
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	/** The orientation the activity shows now (Configuration.ORIENTATION_*). */
	public static int getScreenOrientation(Activity act) {
		// Reports the current configuration, such as ORIENTATION_PORTRAIT or
		// ORIENTATION_LANDSCAPE, not the orientation the activity requested.
		return act.getResources().getConfiguration().orientation;
	}

	/** Keeps the activity in the given Configuration orientation. */
	public static void doRotateScreen(Activity act, int orientation) {
		// Maps Configuration constants to ActivityInfo ones, which are different values.
		// ORIENTATION_LANDSCAPE locks landscape, and anything else, including
		// ORIENTATION_UNDEFINED, locks portrait.
		act.setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * The web views' cookies carry the Facebook session of the last web login; a login clears them
	 * so the next Facebook dialog signs in this member, not the one before.
	 */
	public static void clearFacebookCookie(Context ctx, Member member) {
		// removeAllCookies clears every cookie of the app's web views, not only Facebook's. It
		// runs asynchronously, and the null callback means the clearing may finish after this
		// method returns.
		CookieManager.getInstance().removeAllCookies(null);
	}
}

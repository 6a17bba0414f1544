/*
 * Runs the login and sign-up dialogs as one activity. Each screen is opened through openDialog
 * with a FlowStep, and its result comes back to onActivityResult. There the FlowStep is rebuilt
 * from the request code and passed to the handler for its flow. FlowHandlerFactory creates one
 * handler per flow on first use and caches it. Each handler maps the finished screen and result
 * code to the next screen, to completeLogin or to failLogin. The ACTION extra read in onCreate
 * decides what completeLogin opens after success, and isExtrenLoginAdult carries state from a
 * login result into the adult approval that follows it.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.internal.UIHelper;

import java.io.Serializable;
import java.util.Locale;
import java.util.WeakHashMap;

public class LoginController extends MembershipProcessController {

	/**
	 * The default 1122000 matches no case in completeLogin, so only the shared success steps run.
	 */
	private int loginSuccessAction = 1122000;
	/**
	 * Set by handleLogin on RESCODE_SIGNUP_ADULT and read by handleAdultApprove; only the cancel
	 * path clears it.
	 */
	private boolean isExtrenLoginAdult = false;

	/**
	 * Shared by every onActivityResult call, so each flow keeps one handler instance for the
	 * activity's life.
	 */
	FlowHandlerFactory factory = new FlowHandlerFactory();

	/**
	 * Extra keys read from the launching intent: ACTION in onCreate, ACTION_OPTION when
	 * completeLogin needs an argument.
	 */
	public static final String LOGIN_BUNDLE_KEY_ACTION = "ACTION";
	public static final String LOGIN_BUNDLE_KEY_ACTION_OPTION = "ACTION_OPTION";

	/**
	 * Result codes that screens return and the handlers switch on; two cases in one switch cannot
	 * share a value, including Activity.RESULT_OK (-1), RESULT_CANCELED (0) and the literal 777.
	 */
	public static final int RESCODE_SIGNUP_LOGIN = 12;
	public static final int RESCODE_SIGNUP_ADULT = 13;
	public static final int RESCODE_SIGNUP_OPTIONINFO = 14;
	public static final int RESCODE_SIGNUP_EULA = 15;

	public static final int RESCODE_LOGIN_RESETPASSWD = 16;
	public static final int RESCODE_LOGIN_ADULT = 17;
	public static final int RESCODE_FIRSTPASSWORD_LOGIN = 19;
	public static final int RESCODE_FIRSTPASSWORD_ADULT = 22;

	public static final int RESCODE_TOKEN_EXPIRED = 20;
	public static final int RESCODE_SIGNUPOK_FINDFRND = 18;

	public static final int RESCODE_SIGNUP_FB_LOGIN = 23;
	public static final int RESCODE_SIGNUP_TWT_LOGIN = 24;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra falls back to 1122000, the same as the field's default.
		loginSuccessAction = getIntent().getIntExtra(LOGIN_BUNDLE_KEY_ACTION, 1122000);
	}

	@Override
	protected void showInitialDiaglog(LoginFlow flow) {

		showDiagFlag = false;

		MembershipScreen targetScreen = null;

		switch (flow) {
		case SignUp:
			// Welcome is shown only when the notice is enabled, the default locale's language is
			// Korean and Util.isOlympicEdition is false for the configured server and app id; with
			// an English locale, for example, SignUp opens directly.
			if (PPCore.getInstance().isShowNotice()
					&& Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage())
					&& !Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
				targetScreen = MembershipScreen.Welcome;
			} else {
				targetScreen = MembershipScreen.SignUp;
			}
			break;
		case AutoLoginFirstRunPassword:
			targetScreen = MembershipScreen.FirstPassword;
			break;
		case AutoLoginAdultAuth:
			targetScreen = MembershipScreen.ApproveAdultFromAutologin;
			break;
		// Any other flow leaves targetScreen null, so nothing is opened.
		default:
			break;
		}

		if (targetScreen != null) {
			openDialog(new FlowStep(flow, targetScreen), null);
		}
	}

	/**
	 * Returns the raw extra, or null when it is absent; completeLogin casts it to the type its
	 * action expects.
	 */
	private Serializable getLoginSuccessActionOption() {
		return getIntent().getSerializableExtra(LOGIN_BUNDLE_KEY_ACTION_OPTION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is the only record of which flow and screen just finished.
		FlowStep flowStep = new FlowStep(requestCode);

		// Checked before dispatch, so an expired token in any flow restarts at the Login screen of
		// the SignUp flow.
		if(resultCode == RESCODE_TOKEN_EXPIRED) {
			// token expired: reopen the login screen
			openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.Login), null);
			return;
		}

		// A false return means neither the screen nor the result code was recognised, and login
		// ends as failed.
		boolean isHandled = factory.getFlowHandler(flowStep.flow).handleFlow(flowStep, resultCode, data);

		if (!isHandled) {
			failLogin(new ApiFailException(null));
		}
	}

	/**
	 * Returns true when the screen and result code were acted on; onActivityResult fails the login
	 * on false.
	 */
	interface FlowHandler {
		boolean handleFlow(FlowStep requested, int resultCode, Intent data);
	}

	class FlowHandlerFactory {
		WeakHashMap<LoginFlow, FlowHandler> flowHandlerMap = new WeakHashMap<LoginFlow, FlowHandler>();

		/**
		 * Synchronized so the lookup and insert act as one step; the first request for a flow
		 * creates its handler and stores it.
		 */
		synchronized FlowHandler getFlowHandler(LoginFlow flow) {
			FlowHandler handler = flowHandlerMap.get(flow);
			if (null == handler) {
				switch (flow) {
				case SignUp:
					handler = new SignUpFlowHandler();
					break;
				case AutoLoginFirstRunPassword:
					handler = new FirstRunPasswodFlowHandler();
					break;
				case AutoLoginAdultAuth:
					handler = new AutoLoginAdultAuthFlowHandler();
					break;
				}
				flowHandlerMap.put(flow, handler);
			}
			return handler;
		}
	}

	class SignUpFlowHandler implements FlowHandler {

		@Override
		public boolean handleFlow(FlowStep flowStep, int resultCode, Intent data) {
			// Welcome and ResetPassword move on to the next screen whatever their result code.
			boolean handled = true;
			switch (flowStep.requestedScreen) {
			case Welcome:
				openDialog(new FlowStep(flowStep.flow, MembershipScreen.SignUp));
				break;
			case Complete:
				handleComplete(resultCode);
				break;
			case SignUp:
				handleSignUp(flowStep, resultCode, data);
				break;
			case Login:
				handleLogin(flowStep, resultCode, data);
				break;
			// Facebook and Twitter login results take the same path as the plain Login screen.
			case LoginFB:
				handleLogin(flowStep, resultCode, data);
				break;
			case LoginTWT:
				handleLogin(flowStep, resultCode, data);
				break;
			case ResetPassword:
				openDialog(new FlowStep(flowStep.flow, MembershipScreen.Login));
				break;
			case ApproveAdultFromLogin:
			case ApproveAdultFromSignup:
				handleAdultApprove(flowStep, resultCode);
				break;
			case OptionalInfo:

				// An intentional logout completes at once and skips the Complete screen.
				if(PPCore.getInstance().isIntentionalLogout()) {
					completeLogin();
				}else{
					openDialog(new FlowStep(flowStep.flow, MembershipScreen.Complete));
				}
				break;
			case MergeConfirmFromLogin:
				handleMergeConfirm(flowStep, resultCode);
				break;
			default:
				handled = false;
				break;
			}
			return handled;
		}

		/**
		 * Result codes other than OK and CANCELED do nothing, yet handleFlow still reports them as
		 * handled.
		 */
		private void handleAdultApprove(FlowStep flowStep, int resultCode) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Approval after an external login ends the flow; approval during sign-up
				// continues to OptionalInfo.
				if (!isExtrenLoginAdult) {
					openDialog(new FlowStep(flowStep.flow, MembershipScreen.OptionalInfo));
				} else {
					completeLogin();
				}
				break;
			case Activity.RESULT_CANCELED:
				isExtrenLoginAdult = false;
				// Cancelling returns to the screen that led to approval, Login or SignUp.
				if (flowStep.requestedScreen == MembershipScreen.ApproveAdultFromLogin) {
					openDialog(new FlowStep(flowStep.flow, MembershipScreen.Login));
				} else {
					openDialog(new FlowStep(flowStep.flow, MembershipScreen.SignUp));
				}
				break;
			}
		}

		private void handleComplete(int resultCode) {
			switch (resultCode) {
			// 정상완료 처리.
			case Activity.RESULT_OK:
				completeLogin();
				break;
			// Reports the login and finishes with RESULT_OK but, unlike completeLogin, skips the
			// loginSuccessAction step.
			case RESCODE_SIGNUPOK_FINDFRND:
				PPImpl.getInstance().getDelegate().onLogin(PPImpl.getInstance().getMemberInfo());
				setResult(Activity.RESULT_OK);
				finish();
				break;
			}
		}

		/**
		 * Confirming the merge goes on to Complete; cancelling returns to SignUp.
		 */
		private void handleMergeConfirm(FlowStep flowStep, int resultCode) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				openDialog(new FlowStep(flowStep.flow, MembershipScreen.Complete));
				break;
			case Activity.RESULT_CANCELED:
				openDialog(new FlowStep(flowStep.flow, MembershipScreen.SignUp));
				break;
			}
		}

		/**
		 * Codes not listed here do nothing, and the caller still counts them as handled.
		 */
		private void handleLogin(FlowStep flowStep, int resultCode, Intent data) {
			switch (resultCode) {
			case Activity.RESULT_CANCELED:
				openDialog(new FlowStep(flowStep.flow, MembershipScreen.SignUp));
				break;
			case RESCODE_SIGNUP_ADULT:
				// Set until that adult approval ends: approved, it completes login directly
				// instead of showing OptionalInfo; cancelled, it clears the flag.
				isExtrenLoginAdult = true;
				openDialog(new FlowStep(flowStep.flow, MembershipScreen.ApproveAdultFromLogin));
				break;
			case Activity.RESULT_OK:
				completeLogin();
				break;
			case RESCODE_LOGIN_RESETPASSWD:
				openDialog(new FlowStep(flowStep.flow, MembershipScreen.ResetPassword));
				break;
			// Unlike RESCODE_SIGNUP_ADULT this leaves isExtrenLoginAdult unchanged, so approval
			// then continues to OptionalInfo.
			case RESCODE_LOGIN_ADULT:
				openDialog(new FlowStep(flowStep.flow, MembershipScreen.ApproveAdultFromLogin));
				break;
			// Result 777 passes the returned intent on to the merge confirmation screen.
			case 777:
				openDialog(new FlowStep(flowStep.flow, MembershipScreen.MergeConfirmFromLogin), data);
				break;
			}
		}

		/**
		 * Maps the SignUp screen's result to the next screen. Only the Facebook, Twitter and 777
		 * results forward data; for example, result 12 opens Login with no extra.
		 */
		private void handleSignUp(FlowStep flowStep, int resultCode, Intent data) {
			MembershipScreen targetScreen;
			Intent bdlExtra = null;

			switch (resultCode) {
			case RESCODE_SIGNUP_FB_LOGIN:
				targetScreen = MembershipScreen.LoginFB;
				bdlExtra = data;
				break;
			case RESCODE_SIGNUP_TWT_LOGIN:
				targetScreen = MembershipScreen.LoginTWT;
				bdlExtra = data;
				break;
			case RESCODE_SIGNUP_LOGIN:
				targetScreen = MembershipScreen.Login;
				break;
			case RESCODE_SIGNUP_ADULT:
				targetScreen = MembershipScreen.ApproveAdultFromSignup;
				break;
			case RESCODE_SIGNUP_OPTIONINFO:
				targetScreen = MembershipScreen.OptionalInfo;
				break;
			case 777:
				targetScreen = MembershipScreen.MergeConfirmFromLogin;
				bdlExtra = data;
				break;
			// The EULA result goes back to the Welcome screen.
			case RESCODE_SIGNUP_EULA:
				targetScreen = MembershipScreen.Welcome;
				break;
			// This includes RESULT_OK and RESULT_CANCELED, so both end the login as a user cancel.
			default:
				// cancel
				failLogin(new TaskCanceledException("user canceled login"));
				return;
			}
			openDialog(new FlowStep(flowStep.flow, targetScreen), bdlExtra);
		}
	}
	
	/**
	 * Handles only ApproveAdultFromAutologin; a cancel moves into the SignUp flow, so later
	 * results go to SignUpFlowHandler.
	 */
	class AutoLoginAdultAuthFlowHandler implements FlowHandler {

		@Override
		public boolean handleFlow(FlowStep flow, int resultCode, Intent data) {
			boolean handled = true;
			switch (flow.requestedScreen) {
			case ApproveAdultFromAutologin:

				switch (resultCode) {
				case Activity.RESULT_CANCELED:
					openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.SignUp));
					break;
				case Activity.RESULT_OK:
					completeLogin();
					break;
				default:
					handled = false;
					break;
				}
				break;
			default:
				handled = false;
				break;
			}
			return handled;
		}
	}

	/**
	 * Some results switch the FlowStep to LoginFlow.SignUp, so the next screen's result is
	 * dispatched to SignUpFlowHandler, not back here.
	 */
	class FirstRunPasswodFlowHandler implements FlowHandler {
		@Override
		public boolean handleFlow(FlowStep flowStep, int resultCode, Intent data) {
			boolean handled = true;
			switch (flowStep.requestedScreen) {

			case Login:

				switch (resultCode) {
				case Activity.RESULT_OK:
					completeLogin();
					break;
				// Cancelling the login returns to the first-run password screen instead of to
				// SignUp.
				case Activity.RESULT_CANCELED:
					openDialog(new FlowStep(flowStep.flow, MembershipScreen.FirstPassword));
					break;
				case RESCODE_LOGIN_RESETPASSWD:
					openDialog(new FlowStep(flowStep.flow, MembershipScreen.ResetPassword));
					break;
				case RESCODE_LOGIN_ADULT:
					openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.ApproveAdultFromLogin));
					break;
				case 777:
					openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.MergeConfirmFromLogin), data);
					break;
				default:
					handled = false;
					break;
				}
				break;

			case FirstPassword:

				switch (resultCode) {
				case Activity.RESULT_OK:
					completeLogin();
					break;
				case RESCODE_FIRSTPASSWORD_LOGIN:
					openDialog(new FlowStep(flowStep.flow, MembershipScreen.Login));
					break;
				case RESCODE_FIRSTPASSWORD_ADULT:
					openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.ApproveAdultFromSignup));
					break;
				default:
					handled = false;
					break;
				}
				break;
			case ResetPassword:
				openDialog(new FlowStep(flowStep.flow, MembershipScreen.Login));
				break;
			default:
				handled = false;
				break;
			}
			return handled;
		}
	}

	/**
	 * Sets RESULT_OK, then opens whatever the ACTION extra asks for, notifies the delegate and
	 * finishes. With ACTION 1122003, for example, the leaderboard opens, then onLogin fires, then
	 * the activity closes.
	 */
	private void completeLogin() {

		setResult(RESULT_OK);

		switch (loginSuccessAction) {
		case 1122002:
			PPImpl.getInstance().openAchievement(this);
			break;
		case 1122003:
			PPImpl.getInstance().openLeaderboard(this);
			break;
		case 1122004:
			// For 1122004 the ACTION_OPTION extra must be a Long, and for 1122001 a
			// BrareNoMain.TabId. Any other type fails the cast.
			PPImpl.getInstance().openLeaderboard(this, ((Long) getLoginSuccessActionOption()).longValue());
			break;
		case 1122001:
			UIHelper.openDashboard(this, (BrareNoMain.TabId) getLoginSuccessActionOption());
			break;
		}
		PPImpl.getInstance().getDelegate().onLogin(PPImpl.getInstance().getMemberInfo());

		finish();
	}

	/**
	 * Puts the throwable in the result intent under "exception", reports onLoginFail with false
	 * and closes the activity with RESULT_CANCELED.
	 */
	private void failLogin(Throwable exception) {
		Intent data = new Intent();
		data.putExtra("exception", exception);
		setResult(RESULT_CANCELED, data);
		PPImpl.getInstance().getDelegate().onLoginFail(false, exception);
		finish();
	}

}

/*
 * Drives the membership controllers screen by screen. A controller such as LoginController is
 * built, and next reads the screen it started for a result and builds it. The test fills that
 * screen, and done waits for it to finish and feeds its result back to the controller. lastReq
 * ties done to the screen next opened last, so each next must be followed by its own done.
 * autoLogin replays PPImpl.login from a plain game activity with a chosen ANDROID_ID and returns
 * the LoginFlow the controller was started with.
 */
package com.brareno.ui.dialog.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.core.model.YN;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPFriendsFriends;
import com.brareno.ui.activity.PPLeaderBoard;
import com.brareno.ui.activity.ScreenTestBase;
import com.brareno.ui.dialog.login.MembershipProcessController.LoginFlow;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPDialogEditItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;



/** Sign-up, login and merge flows through their screens against the platform stand-in. */
public class LoginControllerTest extends ScreenTestBase {

	/**
	 * Set by the delegate's onLogin; null means no login has reached the game.
	 */
	Member loggedIn;
	/**
	 * The Throwable passed to onLoginFail.
	 */
	Throwable failed;
	/**
	 * Whether that failed login was an auto login.
	 */
	boolean autoLoginFailed;
	/**
	 * The controller under test; next and done work on its shadow.
	 */
	MembershipProcessController ctrl;
	/**
	 * Intent of the screen next opened last; done passes it to receiveResult as the request.
	 */
	Intent lastReq;

	@Before
	public void setUp() {
		PPImpl.getInstance().setDelegate(new PPDelegateImpl() {
			@Override
			public void onLogin(Member member) {
				loggedIn = member;
				// Calls super so PPDelegateImpl's own handling of the login still runs.
				super.onLogin(member);
			}

			@Override
			public void onLoginFail(boolean isAutoLogin, Throwable t) {
				failed = t;
				autoLoginFailed = isAutoLogin;
			}
		});
	}

	@After
	public void tearDown() {
		// Cleared so the delegate, which writes into this test's fields, does not outlive it.
		PPImpl.getInstance().setDelegate(null);
	}

	private <T extends MembershipProcessController> void start(Class<T> cls, Intent i) {
		ctrl = Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Builds the screen the controller opened last and checks its kind. */
	private <T extends Activity> T next(Class<T> cls) {
		// Fails when the controller started no screen; each call takes the next recorded start, so
		// successive calls walk the screens in order.
		IntentForResult r = shadowOf(ctrl).getNextStartedActivityForResult();
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		lastReq = r.intent;
		return Robolectric.buildActivity(cls, r.intent).setup().get();
	}

	/** Waits until the screen closes, then hands its result to the controller. */
	private void done(final Activity screen) throws Exception {
		await(screen::isFinishing);
		// The request intent must be the one the controller started, or receiveResult cannot match
		// the result to its request.
		shadowOf(ctrl).receiveResult(lastReq, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static void type(Activity a, int id, String text) {
		((PPDialogEditItem) a.findViewById(id)).getEdit().setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void signUpRegistersThenShowsProfileAndCompleteAndLogsIn() throws Exception {
		start(LoginController.class, new Intent());
		PPSignup signup = next(PPSignup.class);
		type(signup, R.id.pp_diag_signup_email, "bad-mail");
		// An invalid e-mail shows the warning under the nickname field and keeps the screen open.
		click(signup, R.id.pp_diag_signup_apprvBtn);
		assertTrue(signup.findViewById(R.id.pp_diag_signup_nick_warn).isShown());
		assertFalse(signup.isFinishing());

		type(signup, R.id.pp_diag_signup_email, "new@example.com");
		type(signup, R.id.pp_diag_signup_nick, "Newbie");
		type(signup, R.id.pp_diag_signup_pass, "secret77");
		click(signup, R.id.pp_diag_signup_apprvBtn);
		done(signup);
		// This result code is what sends the controller to the optional-info screen next.
		assertEquals(LoginController.RESCODE_SIGNUP_OPTIONINFO, shadowOf(signup).getResultCode());

		PPOptionalInfo info = next(PPOptionalInfo.class);
		click(info, R.id.pp_diag_optionalinfo_confirmBtn);
		done(info);
		PPSignupComplete complete = next(PPSignupComplete.class);
		assertEquals("Welcome, Newbie! Your account is ready.", ((TextView) complete.findViewById(R.id.pp_merge_member_text)).getText().toString());
		click(complete, R.id.pp_diag_signup_ok_complete);
		done(complete);

		// onLogin fires and the controller ends with RESULT_OK only after the complete screen has
		// been closed.
		assertEquals("Newbie", loggedIn.getNickname());
		assertTrue(ctrl.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ctrl).getResultCode());
	}

	@Test
	public void loginFromSignUpEndsInOnLoginAndTheWelcomeToast() throws Exception {
		start(LoginController.class, new Intent());
		PPSignup signup = next(PPSignup.class);
		// The login button ends the sign-up screen so that the controller opens PPLogin instead.
		click(signup, R.id.pp_diag_signup_loginBtn);
		done(signup);

		PPLogin login = next(PPLogin.class);
		type(login, R.id.pp_diag_login_email, "player@example.com");
		type(login, R.id.pp_diag_login_pass, "wrong-pass");
		click(login, R.id.pp_diag_btn_login);
		// The failure appears as a dialog once the server answers; the condition waits for one
		// that is showing and has a message view, not just any dialog.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(UIHelper.DIAG_MESSAGE_ID) != null);
		assertEquals("Login failed.", ((TextView) ShadowDialog.getLatestDialog().findViewById(UIHelper.DIAG_MESSAGE_ID)).getText().toString());
		assertFalse(login.isFinishing());

		// The same login screen is retried with the right password and finishes only then.
		type(login, R.id.pp_diag_login_pass, "pass1234");
		click(login, R.id.pp_diag_btn_login);
		done(login);

		assertEquals("Player", loggedIn.getNickname());
		// The welcome toast has a custom view, so its text is read from pp_noti_welcome_text.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.pp_noti_welcome_text);
		assertEquals("Welcome, Player!", toast.getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(ctrl).getResultCode());
	}

	@Test
	public void signUpToAnAdultOnlyAppAsksForAdultApprovalFirst() throws Exception {
		// Setting app 103 after the SDK was initialised changes the config the controller reads,
		// and the finished sign-up then reports RESCODE_SIGNUP_ADULT.
		PPCore.getInstance().getConfig().appId = 103;
		start(LoginController.class, new Intent());
		PPSignup signup = next(PPSignup.class);
		type(signup, R.id.pp_diag_signup_email, "adult@example.com");
		type(signup, R.id.pp_diag_signup_nick, "Grown");
		type(signup, R.id.pp_diag_signup_pass, "secret77");
		click(signup, R.id.pp_diag_signup_apprvBtn);
		done(signup);
		assertEquals(LoginController.RESCODE_SIGNUP_ADULT, shadowOf(signup).getResultCode());

		PPAdultApprove adult = next(PPAdultApprove.class);
		((TextView) adult.findViewById(R.id.pp_diag_adult_name)).setText("Kim Grown");
		((TextView) adult.findViewById(R.id.pp_diag_adult_ssn_1)).setText("8001");
		click(adult, R.id.pp_diag_adult_approve_confirmBtn);
		// A 4-digit first part is refused with this warning; 800101 and 1234567 then pass.
		assertEquals("Please enter 6 and 7 digits.", ((TextView) adult.findViewById(R.id.pp_diag_adult_warn)).getText().toString());
		((TextView) adult.findViewById(R.id.pp_diag_adult_ssn_1)).setText("800101");
		((TextView) adult.findViewById(R.id.pp_diag_adult_ssn_2)).setText("1234567");
		click(adult, R.id.pp_diag_adult_approve_confirmBtn);
		done(adult);

		assertEquals(Activity.RESULT_OK, shadowOf(adult).getResultCode());
		// Approval clears isAdultAuthRequired, and the controller moves on to optional info as
		// after a plain sign-up.
		assertFalse(PPCore.getInstance().isAdultAuthRequired());
		next(PPOptionalInfo.class);
	}

	@Test
	public void cancelledSignUpEndsInOnLoginFail() throws Exception {
		start(LoginController.class, new Intent());
		PPSignup signup = next(PPSignup.class);
		// Cancelling the first screen ends the whole flow: onLoginFail gets a
		// TaskCanceledException, onLogin never fires, and the controller returns RESULT_CANCELED
		// with the exception in its result.
		click(signup, R.id.pp_diag_signup_cancelBtn);
		done(signup);

		assertTrue(failed instanceof TaskCanceledException);
		assertNull(loggedIn);
		assertTrue(ctrl.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ctrl).getResultCode());
		assertTrue(shadowOf(ctrl).getResultIntent().getSerializableExtra("exception") instanceof TaskCanceledException);
	}

	/** PP.login as the game calls it, on a device with the given id; returns the flow it opened, if any. */
	private LoginFlow autoLogin(Activity game, String deviceId) throws Exception {
		// The auto login's outcome depends on this id, as the cases in the test below show; null
		// stands for a device with no id.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		// Logging out and clearing the recorded outcome makes each call start with no member.
		PPCore.getInstance().logout();
		loggedIn = null;
		failed = null;
		PPImpl.getInstance().login(game);
		final IntentForResult[] started = new IntentForResult[1];
		// Waits for either outcome: a login with no screen sets loggedIn, otherwise the game
		// starts the controller; the assignment inside the condition keeps that start.
		await(() -> loggedIn != null || (started[0] = shadowOf(game).getNextStartedActivityForResult()) != null);
		if (started[0] == null) {
			return null;
		}
		// The controller is built from the game's intent, so later next and done calls follow this
		// flow.
		start(LoginController.class, started[0].intent);
		return (LoginFlow) started[0].intent.getSerializableExtra(MembershipProcessController.EXTRA_FLOW);
	}

	@Test
	public void autoLoginByTheDeviceIdOpensTheFlowItsAnswerNeeds() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// no device id: the auto login fails, then sign-up as before
		assertEquals(LoginFlow.SignUp, autoLogin(game, null));
		// No device id ends in onLoginFail with isAutoLogin true before the sign-up flow starts.
		assertTrue(autoLoginFailed);
		next(PPSignup.class);

		// the device's member in an app it has run: logged in without a screen
		assertNull(autoLogin(game, "device-player"));
		assertEquals("Player", loggedIn.getNickname());
		// its session still open: the game's next login answers the member again, with no screen
		loggedIn = null;
		// Without a logout, the open session answers PPImpl.login directly and no screen is
		// started.
		PPImpl.getInstance().login(game);
		assertEquals("Player", loggedIn.getNickname());
		assertNull(shadowOf(game).getNextStartedActivityForResult());

		// its first run of the adult-only app 103: the member confirms the password, then approval is due
		PPCore.getInstance().getConfig().appId = 103;
		assertEquals(LoginFlow.AutoLoginFirstRunPassword, autoLogin(game, "device-player"));
		// The member stays logged out until the password is confirmed.
		assertFalse(PPCore.getInstance().isLoggedIn());
		PPFirstPassword first = next(PPFirstPassword.class);
		assertEquals("Player", ((TextView) first.findViewById(R.id.pp_diag_check_passwd_nickname)).getText().toString());
		((TextView) first.findViewById(R.id.pp_check_passwd_pass)).setText("pass1234");
		click(first, R.id.pp_diag_check_passwd_btn);
		done(first);
		// The right password on app 103 reports RESCODE_FIRSTPASSWORD_ADULT, which leads to adult
		// approval.
		assertEquals(LoginController.RESCODE_FIRSTPASSWORD_ADULT, shadowOf(first).getResultCode());
		next(PPAdultApprove.class);

		// a member who has run 103 without adult approval approves it at once
		assertEquals(LoginFlow.AutoLoginAdultAuth, autoLogin(game, "device-alex"));
		PPAdultApprove adult = next(PPAdultApprove.class);
		((TextView) adult.findViewById(R.id.pp_diag_adult_name)).setText("Alex Kim");
		((TextView) adult.findViewById(R.id.pp_diag_adult_ssn_1)).setText("800101");
		((TextView) adult.findViewById(R.id.pp_diag_adult_ssn_2)).setText("1234567");
		click(adult, R.id.pp_diag_adult_approve_confirmBtn);
		done(adult);
		// After approval this flow logs the member in with no further screen.
		assertEquals("Alex", loggedIn.getNickname());

		// the device's guest in an app it has not run: no password to confirm, the guest goes on to sign up
		PPCore.getInstance().getConfig().appId = 102;
		assertEquals(LoginFlow.SignUp, autoLogin(game, "device-guest"));
		// The guest is already logged in while the sign-up flow runs.
		assertEquals("Guest7", PPCore.getInstance().getLoginMember().getNickname());
		next(PPSignup.class);

		// a device the platform does not know gets a guest; signing up registers that guest
		PPCore.getInstance().getConfig().appId = 101;
		assertEquals(LoginFlow.SignUp, autoLogin(game, "device-new"));
		Member guest = PPCore.getInstance().getLoginMember();
		assertEquals(YN.Y, guest.getAnonymousYn());
		PPSignup signup = next(PPSignup.class);
		type(signup, R.id.pp_diag_signup_email, "guest@example.com");
		type(signup, R.id.pp_diag_signup_nick, "Runner");
		type(signup, R.id.pp_diag_signup_pass, "secret77");
		click(signup, R.id.pp_diag_signup_apprvBtn);
		done(signup);
		// Signing up keeps the guest's member id and turns anonymousYn from Y to N, so the guest
		// becomes the registered member rather than a new one.
		assertEquals(guest.getMemberId(), PPCore.getInstance().getMemerId());
		assertEquals(YN.N, PPCore.getInstance().getLoginMember().getAnonymousYn());
	}

	@Test
	public void aGuestOnTheLeaderboardMergesIntoAnExistingAccount() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The unknown device gets an anonymous guest, which is what makes the leaderboard offer a
		// merge.
		autoLogin(game, "device-new");
		PPLeaderBoard lb = open(PPLeaderBoard.class, new Intent().putExtra("APP_ID", 101L).putExtra("BOARD_SRL", 1L));
		click(lb, R.id.pp_anony_find_frnd);
		IntentForResult mergeReq = shadowOf(lb).getNextStartedActivityForResult();
		// The leaderboard starts MemberMergeController for a result with this code; its answer is
		// replayed to the leaderboard at the end.
		assertEquals(1123922, mergeReq.requestCode);
		start(MemberMergeController.class, mergeReq.intent);

		// the e-mail is taken: a wrong password's login fails and the button can be tapped again
		final PPMemberMerge merge = next(PPMemberMerge.class);
		type(merge, R.id.pp_diag_signup_email, "merge@example.com");
		type(merge, R.id.pp_diag_signup_pass, "pass9999");
		click(merge, R.id.pp_diag_signup_apprvBtn);
		// The button is disabled while the login runs, so its return to enabled marks the end of
		// the failed attempt.
		await(() -> merge.findViewById(R.id.pp_diag_signup_apprvBtn).isEnabled());
		assertFalse(merge.isFinishing());

		// the right password's login answers the guest's app to merge
		type(merge, R.id.pp_diag_signup_pass, "pass1234");
		click(merge, R.id.pp_diag_signup_apprvBtn);
		done(merge);
		// After this result code the controller opens PPMemberMergeConfirm with the Merge flow.
		assertEquals(777, shadowOf(merge).getResultCode());

		PPMemberMergeConfirm confirm = next(PPMemberMergeConfirm.class);
		assertEquals(MembershipProcessController.LoginFlow.Merge, confirm.getIntent().getSerializableExtra("FLOW"));
		// LoginControllerDataStore carries the apps to merge from the merge screen to the confirm
		// screen; exactly one is expected.
		assertEquals(1, LoginControllerDataStore.getMergedApps().size());
		click(confirm, R.id.pp_diag_btn_confirm);
		done(confirm);

		assertEquals(Activity.RESULT_OK, shadowOf(ctrl).getResultCode());
		assertEquals("merge@example.com", loggedIn.getEmail());
		// The merge result goes back with a null intent; RESULT_OK alone makes the leaderboard go
		// on to PPFriendsFriends.
		shadowOf(lb).receiveResult(mergeReq.intent, Activity.RESULT_OK, null);
		assertEquals(PPFriendsFriends.class.getName(), shadowOf(lb).getNextStartedActivity().getComponent().getClassName());
	}
}

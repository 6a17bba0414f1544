/*
 * Base for activities that run a membership flow as a chain of dialog activities. The flow comes
 * from the FLOW extra, or SignUp if it is absent. While showDiagFlag is true, onResume asks the
 * subclass for the first dialog; the flag survives recreation through the saved state. openDialog
 * starts each screen for a result with a code that packs flow and screen, and FlowStep(int) turns
 * that code back into both.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.dialog.PPFbLogin;
import com.brareno.ui.dialog.PPTwtLogin;

/**
 * Runs a membership flow as a chain of dialog activities. Each dialog is started with a request
 * code that carries its flow and screen, so the result can be routed without extra state.
 */
public abstract class MembershipProcessController extends PPBaseActivity {

	/** Intent extra holding the LoginFlow; the controller reads it at start, every screen receives it. */
	public static final String EXTRA_FLOW = "FLOW";

	/**
	 * A request code is this base plus the flow ordinal × 100 plus the screen ordinal, so
	 * MembershipScreen must stay under 100 constants for the split to hold.
	 */
	private static final int REQCODE_BASE = 1124000;

	public enum LoginFlow {
		SignUp, AutoLoginFirstRunPassword, AutoLoginAdultAuth, Merge
	}

	/**
	 * Ordinals go into request codes, so the order of these constants defines them.
	 */
	public enum MembershipScreen {
		Welcome(PPWelcome.class),
		SignUp(PPSignup.class),
		Login(PPLogin.class),
		LoginFB(PPFbLogin.class),
		LoginTWT(PPTwtLogin.class),
		ResetPassword(PPResetPassword.class),
		ApproveAdultFromLogin(PPAdultApprove.class),
		ApproveAdultFromSignup(PPAdultApprove.class),
		ApproveAdultFromAutologin(PPAdultApprove.class),
		OptionalInfo(PPOptionalInfo.class),
		Complete(PPSignupComplete.class),
		MergeConfirmFromLogin(PPMemberMergeConfirm.class),
		FirstPassword(PPFirstPassword.class),
		MemberMerge(PPMemberMerge.class);

		final Class<? extends Activity> screenClass;

		MembershipScreen(Class<? extends Activity> screenClass) {
			this.screenClass = screenClass;
		}
	}

	public static class FlowStep {
		public final LoginFlow flow;
		public final MembershipScreen requestedScreen;

		public FlowStep(LoginFlow flow, MembershipScreen requestedScreen) {
			this.flow = flow;
			this.requestedScreen = requestedScreen;
		}

		/** Decodes a request code made by {@link #getRequestCode()}. */
		public FlowStep(int requestCode) {
			int code = requestCode - REQCODE_BASE;
			// Rejects codes below the base or with parts out of range; e.g. 1124399 gives screen
			// 99 and throws.
			if (code < 0 || code / 100 >= LoginFlow.values().length || code % 100 >= MembershipScreen.values().length) {
				throw new IllegalArgumentException("not a membership request code: " + requestCode);
			}
			// E.g. 1124313 gives code 313, flow index 3 (Merge) and screen index 13 (MemberMerge).
			this.flow = LoginFlow.values()[code / 100];
			this.requestedScreen = MembershipScreen.values()[code % 100];
		}

		public int getRequestCode() {
			// Inverse of the decoding constructor: Merge (3) and MemberMerge (13) give 1124000 +
			// 300 + 13 = 1124313.
			return REQCODE_BASE + flow.ordinal() * 100 + requestedScreen.ordinal();
		}
	}

	/** True until the flow's first dialog has been opened. */
	protected boolean showDiagFlag = true;

	protected abstract void showInitialDiaglog(LoginFlow flow);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores whether the first dialog is still due; the saved-state key reuses the FLOW
			// name but holds a boolean.
			showDiagFlag = savedInstanceState.getBoolean(EXTRA_FLOW, showDiagFlag);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume until the subclass clears showDiagFlag.
		if (showDiagFlag) {
			LoginFlow flow = (LoginFlow) getIntent().getSerializableExtra(EXTRA_FLOW);
			showInitialDiaglog(flow == null ? LoginFlow.SignUp : flow);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EXTRA_FLOW, showDiagFlag);
	}

	protected void openDialog(FlowStep step) {
		openDialog(step, null);
	}

	/**
	 * Starts the step's screen. The extras of {@code extra} (e.g. merge credentials or SNS flags)
	 * are passed on, and the flow is added under {@link #EXTRA_FLOW}.
	 */
	protected void openDialog(FlowStep step, Intent extra) {
		Intent intent = new Intent(this, step.requestedScreen.screenClass);
		// Copies every extra of the given intent, then sets FLOW last so it overrides any FLOW the
		// copy brought.
		if (extra != null && extra.getExtras() != null) {
			intent.putExtras(extra.getExtras());
		}
		intent.putExtra(EXTRA_FLOW, step.flow);
		startActivityForResult(intent, step.getRequestCode());
	}
}

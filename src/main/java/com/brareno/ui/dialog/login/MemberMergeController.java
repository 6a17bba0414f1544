/*
 * Drives the merge flow from one activity. It opens PPMemberMerge with its own intent's extras,
 * then reads each dialog's result and opens the next screen, always under LoginFlow.Merge. The
 * request code of each result tells which screen answered.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;

import com.brareno.ui.PPImpl;

/**
 * Runs the Merge flow for an anonymous member: PPMemberMerge (started with its "MEMBER_NAME" and
 * "ETC" extras), then login, Facebook or Twitter login, adult approval and the merge
 * confirmation as its results ask. Ends with RESULT_OK once the member is registered or merged.
 */
public class MemberMergeController extends MembershipProcessController {

	@Override
	protected void showInitialDiaglog(LoginFlow flow) {
		// Cleared so that onResume does not reopen the merge screen each time this activity
		// returns to the front; the flow argument is not used.
		showDiagFlag = false;
		openMerge();
	}

	private void openMerge() {
		openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.MemberMerge), getIntent());
	}

	private void open(MembershipScreen screen, Intent data) {
		openDialog(new FlowStep(LoginFlow.Merge, screen), data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Throws IllegalArgumentException for request codes that FlowStep did not build, so every
		// activity started from here must go through openDialog.
		FlowStep step = new FlowStep(requestCode);
		// Branch order matters: success and 777 are handled first for every screen. After that,
		// every other result from PPMemberMerge goes to its switch, including adult codes, and
		// never reaches the adult branch below.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			PPImpl.getInstance().getDelegate().onLogin(PPImpl.getInstance().getMemberInfo());
			finish();
		} else if (resultCode == 777) {
			open(MembershipScreen.MergeConfirmFromLogin, data);
		} else if (step.requestedScreen == MembershipScreen.MemberMerge) {
			switch (resultCode) {
			case 8820:
				open(MembershipScreen.Login, null);
				break;
			case LoginController.RESCODE_SIGNUP_FB_LOGIN:
				open(MembershipScreen.LoginFB, data);
				break;
			case LoginController.RESCODE_SIGNUP_TWT_LOGIN:
				open(MembershipScreen.LoginTWT, data);
				break;
			default:
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
		} else if (resultCode == LoginController.RESCODE_SIGNUP_ADULT || resultCode == LoginController.RESCODE_LOGIN_ADULT) {
			open(MembershipScreen.ApproveAdultFromLogin, null);
		} else if (resultCode == LoginController.RESCODE_LOGIN_RESETPASSWD) {
			open(MembershipScreen.ResetPassword, null);
		} else if (step.requestedScreen == MembershipScreen.ResetPassword) {
			open(MembershipScreen.Login, null);
		} else {
			// any other screen left without success goes back to the merge screen
			openMerge();
		}
	}
}

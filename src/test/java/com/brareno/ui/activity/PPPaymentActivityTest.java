/*
 * Drives PPPaymentActivity against PlatformServer with a chosen PG. start logs in, sets the PG,
 * then builds the screen with product, transaction id and product type extras. Each test then
 * waits on the password dialog or on the alert text that PPPaymentInputActivityTest.message
 * returns. PlatformServer.setPaid switches the server's answer from failure to success, so the
 * order of the confirm calls decides what each step expects.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.ProductBase;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PasswordInputDiag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.platform.PlatformServer;

/** PPPaymentActivity pays with the stored account behind the password dialog, or ends cancelled. */
public class PPPaymentActivityTest extends ScreenTestBase {
	PPPaymentActivity start(PPConfig.PG pg) throws Exception {
		login();
		// Set before buildActivity, so the screen is created with this PG already in the config.
		PPCore.getInstance().getConfig().optionalConfig.pg = pg;
		return Robolectric.buildActivity(PPPaymentActivity.class, new Intent().putExtra("PRODUCT_ID", 501L)
				.putExtra("TID", "tid-9").putExtra("PRODUCT_TYPE", ProductBase.ProductType.APP)).setup().get();
	}

	/**
	 * Types the password into the dialog's field and presses its OK button; the dialog stays the
	 * same object across calls, so one reference serves several tries.
	 */
	static void confirm(PasswordInputDiag d, String passwd) {
		((EditText) d.findViewById(R.id.pp_diag_check_passwd_password)).setText(passwd);
		d.getOkButton().performClick();
	}

	@Test
	public void idPaymentWithPassword() throws Exception {
		final PPPaymentActivity pay = start(PPConfig.PG.PAYGATE);
		// the member has a payment account: the first-payment check asks for its password
		await(() -> ShadowDialog.getLatestDialog() instanceof PasswordInputDiag);
		PasswordInputDiag d = (PasswordInputDiag) ShadowDialog.getLatestDialog();
		assertEquals("Gold Spikes\n1100 KRW",
				((TextView) d.findViewById(R.id.pp_diag_check_passwd_top_text)).getText().toString());
		// A five-character password is refused at once with a toast, checked without waiting on
		// the looper.
		confirm(d, "12345");
		assertEquals(pay.getString(R.string.pp_signup_pass_wrong), ShadowToast.getTextOfLatestToast());

		// A wrong password of six or more characters goes to the server, whose answer is the
		// wrong-password alert while the dialog stays open.
		confirm(d, "wrong99");
		await(() -> pay.getString(R.string.pp_check_passwd_wrong_passwd).equals(PPPaymentInputActivityTest.message()));
		assertTrue(d.isShowing());
		confirm(d, "123456");
		// The right password while PlatformServer is unpaid ends in the retry alert; cancelling
		// that alert lets the same dialog be confirmed again below.
		await(() -> pay.getString(R.string.pp_payment_error_retry).equals(PPPaymentInputActivityTest.message()));
		ShadowAlertDialog.getLatestAlertDialog().cancel();

		// Only after setPaid(true) does the same password lead to success, RESULT_OK and the
		// product in the result's data extra.
		PlatformServer.setPaid(true);
		confirm(d, "123456");
		await(() -> pay.getString(R.string.pp_payment_success).equals(PPPaymentInputActivityTest.message()));
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		ProductBase p = (ProductBase) shadowOf(pay).getResultIntent().getSerializableExtra("data");
		assertEquals("Gold Spikes", p.getProductName());
		// The activity is expected to finish only once the success alert is dismissed, hence the
		// await after it.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		await(() -> pay.isFinishing());
	}

	@Test
	public void aPaymentPastTheAppsMonthlyLimitIsRefused() throws Exception {
		login();
		PPCore.getInstance().getConfig().optionalConfig.pg = PPConfig.PG.PAYGATE;
		PlatformServer.setPaid(true);
		// 100 Coins cost 2200 KRW; a member may pay 4000 KRW a month in app 101
		for (int n = 1; n <= 2; n++) {
			// The earlier dialog is remembered so the await waits for this pass's own password
			// dialog, not the one left by the previous pass.
			final Dialog before = ShadowDialog.getLatestDialog();
			// Each pass uses its own TID, so the two payments are separate transactions.
			final PPPaymentActivity pay = Robolectric.buildActivity(PPPaymentActivity.class, new Intent().putExtra("PRODUCT_ID", 601L)
					.putExtra("TID", "tid-" + n).putExtra("PRODUCT_TYPE", ProductBase.ProductType.VA)).setup().get();
			await(() -> ShadowDialog.getLatestDialog() instanceof PasswordInputDiag && ShadowDialog.getLatestDialog() != before);
			confirm((PasswordInputDiag) ShadowDialog.getLatestDialog(), "123456");
			// The first payment brings the month to 2200 KRW, within 4000; a second would make
			// 4400, so the app-limit message naming the app is expected.
			final String expected = n == 1 ? pay.getString(R.string.pp_payment_success)
					: pay.getString(R.string.pp_payment_error_limit_app, "Sprint 2012");
			await(() -> expected.equals(PPPaymentInputActivityTest.message()));
		}
	}

	@Test
	public void absentStoreClassCancels() throws Exception {
		// With TSTORE the screen finishes during setup, with no dialog or server wait, and reports
		// RESULT_CANCELED.
		PPPaymentActivity pay = start(PPConfig.PG.TSTORE);
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
	}
}

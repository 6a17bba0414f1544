/*
 * Follows the MOBILI card payment across two activities. PPPaymentActivity is built, and the
 * intent it starts for a result is used to build a PPPaymentInputActivity. That screen's result is
 * then fed back with receiveResult. The input screen is checked for empty fields, for a server
 * failure while PlatformServer is unpaid, and for success after setPaid(true). message() is shared
 * with the other payment tests to read the latest alert's text.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.ProductBase;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.platform.PlatformServer;

/** PPPaymentActivity (MOBILI) opens the input; its paid result goes back through PPPaymentActivity. */
public class PPPaymentInputActivityTest extends ScreenTestBase {
	@Test
	public void cardPaymentResultReachesCaller() throws Exception {
		login();
		PPCore.getInstance().getConfig().optionalConfig.pg = PPConfig.PG.MOBILI;
		Intent i = new Intent().putExtra("PRODUCT_ID", 501L).putExtra("TID", "tid-1")
				.putExtra("PRODUCT_TYPE", ProductBase.ProductType.APP).putExtra("GAMEAUTH", "auth");
		PPPaymentActivity pay = Robolectric.buildActivity(PPPaymentActivity.class, i).setup().get();
		// Robolectric only records the started activity, so the test takes its intent and builds
		// the input screen by hand.
		ShadowActivity.IntentForResult req = shadowOf(pay).getNextStartedActivityForResult();
		final PPPaymentInputActivity in = Robolectric.buildActivity(PPPaymentInputActivity.class, req.intent).setup().get();
		// The product name is filled in only once the server answers, hence the await instead of a
		// direct check.
		await(() -> "Gold Spikes".equals(((TextView) in.findViewById(R.id.pp_tv_product_name)).getText().toString()));

		in.findViewById(R.id.pp_btn_confirm).performClick();
		// With both fields empty, the empty-input message is there at once, without waiting on the
		// looper.
		assertEquals(in.getString(R.string.pp_yeepay_err_empty), message());
		((EditText) in.findViewById(R.id.pp_ed_number)).setText("4111111111111111");
		((EditText) in.findViewById(R.id.pp_ed_pin)).setText("00");
		in.findViewById(R.id.pp_btn_confirm).performClick();
		await(() -> in.getString(R.string.pp_payment_error_retry).equals(message()));
		// A failed payment keeps the input screen open for another try.
		assertTrue(!in.isFinishing());

		PlatformServer.setPaid(true);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		in.findViewById(R.id.pp_btn_confirm).performClick();
		await(() -> in.getString(R.string.pp_payment_success).equals(message()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		await(() -> in.isFinishing());

		// Passes the input screen's result code and intent to PPPaymentActivity, as its
		// onActivityResult would get them; it is expected to end with RESULT_OK and the product.
		shadowOf(pay).receiveResult(req.intent, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		ProductBase p = (ProductBase) shadowOf(pay).getResultIntent().getSerializableExtra("data");
		assertEquals("Gold Spikes", p.getProductName());
	}

	/**
	 * Returns null while no alert has been shown, so callers polling it through await keep
	 * waiting; otherwise it reads the message view by UIHelper.DIAG_MESSAGE_ID.
	 */
	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : ((TextView) d.findViewById(UIHelper.DIAG_MESSAGE_ID)).getText().toString();
	}
}

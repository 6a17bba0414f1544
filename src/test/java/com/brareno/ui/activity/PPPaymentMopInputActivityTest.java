/*
 * Runs the MOP phone payment screen against a local MopCentre and PlatformServer. setUpMop starts
 * the centre and points MopConfig at its port. It resets the SSN error count, logs in and
 * initialises purchase with a MOP app id. It also grants the phone permissions and sets the line
 * number and SIM operator. open builds the screen for product 501 and waits for an SSN form. pay
 * and payFirstForm fill a form, tap OK and wait until isPaymentProcessing clears. The tests then
 * read the activity's result code, result intent and error message fields directly.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.model.AppProduct;
import com.brareno.core.model.ProductBase.ProductType;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

import java.util.HashMap;

import kr.co.sysavex.MopLib.MopConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.mop.MopCentre;
import stub.platform.PlatformServer;

/** MOP phone payment over MopPayment, the Mop centre stand-in and the platform stand-in. */
public class PPPaymentMopInputActivityTest extends ScreenTestBase {
	/**
	 * Started fresh for each test and stopped in stopMop, so one test's centre state never reaches
	 * another.
	 */
	MopCentre centre;

	@Before
	public void setUpMop() throws Exception {
		centre = MopCentre.start();
		// MopConfig.currentPort is static; setting it here makes every screen built in the test
		// talk to this centre.
		MopConfig.currentPort = centre.port();
		// The count is static and survives between tests; at 0 open() gets the short form with
		// only the SSN tail, while a count of 5 gives the first form, as two tests below rely on.
		UIHelper.mopSsnErrorCnt = 0;
		login();
		HashMap<String, Object> init = new HashMap<String, Object>();
		init.put("mopAppId", "MOPTEST001");
		PPImpl.getInstance().initializePurchase(init);
		// Granted so the screen may read the line number and operator set just below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS);
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The screen is expected to show this number split as 010-2345-6789.
		shadowOf(tm).setLine1Number("01023456789");
		shadowOf(tm).setSimOperator("45005");
	}

	@After
	public void stopMop() throws Exception {
		centre.stop();
	}

	/** Opens the screen for APP product 501 and waits for the SSN form the phone check picked. */
	PPPaymentMopInputActivity open() throws Exception {
		PaymentRequestInfo info = new PaymentRequestInfo();
		info.setProductId(501);
		info.setTransactionId("T-1");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PPPaymentMopInputActivity.class);
		i.putExtra("PRODUCT_TYPE", ProductType.APP);
		i.putExtra("PAYMENT_REQUEST_INFO", info);
		final PPPaymentMopInputActivity act = Robolectric.buildActivity(PPPaymentMopInputActivity.class, i).setup().get();
		await(() -> act.ssn2 != null);
		return act;
	}

	void pay(final PPPaymentMopInputActivity act, String ssn) throws Exception {
		((EditText) act.findViewById(R.id.pp_diag_mop_input_ssn3)).setText(ssn);
		act.btnOK.performClick();
		// isPaymentProcessing goes false when an attempt ends, paid or not, so this returns for
		// either outcome.
		await(() -> !act.isPaymentProcessing);
	}

	/** The first form: the whole SSN and both EULAs ticked. */
	void payFirstForm(final PPPaymentMopInputActivity act) throws Exception {
		((EditText) act.findViewById(R.id.pp_diag_mop_input_ssn1)).setText("800101");
		((EditText) act.findViewById(R.id.pp_diag_mop_input_ssn2)).setText("1234567");
		((android.widget.CheckBox) act.findViewById(R.id.checkbox_mop_eula)).setChecked(true);
		((android.widget.CheckBox) act.findViewById(R.id.checkbox_pp_eula)).setChecked(true);
		act.btnOK.performClick();
		await(() -> !act.isPaymentProcessing);
	}

	@Test
	public void knownPhonePaysAndChecksOut() throws Exception {
		centre.setPaid(true);
		PlatformServer.setPaid(true);
		PPPaymentMopInputActivity act = open();
		// The price is kept as a bare numeric string.
		assertEquals("1100", act.price);
		assertEquals("010-2345-6789", ((android.widget.TextView) act.findViewById(R.id.pp_diag_mop_input_content_text)).getText().toString());
		// With both the centre and the platform paid, the SSN tail alone is enough: the screen
		// ends with RESULT_OK and AppProduct 501 in its result intent.
		pay(act, "1234567");
		assertEquals(Activity.RESULT_OK, act.currentResultCode);
		assertEquals(501L, ((AppProduct) act.resultIntent.getSerializableExtra("data")).getProductId());
	}

	@Test
	public void checkOutThatCannotReachThePlatformShowsTheRetryError() throws Exception {
		centre.setPaid(true);
		PlatformServer.setPaid(true);
		PPPaymentMopInputActivity act = open();
		// Changed only after open, so the phone check and form still load and only the later
		// checkout call fails.
		PPCore.getInstance().getConfig().serverUrl = "http://127.0.0.1:1"; // nothing listens there
		pay(act, "1234567");
		assertEquals(Activity.RESULT_CANCELED, act.currentResultCode);
		assertEquals(act.getString(R.string.pp_payment_error_retry), act.errorDialogMsg);
	}

	@Test
	public void checkOutRefusesAPaymentTheCentreDidNotApprove() throws Exception {
		centre.setPaid(true);
		PlatformServer.setPaid(true);
		UIHelper.mopSsnErrorCnt = 5; // the first form: the centre waits for the SMS number
		final PPPaymentMopInputActivity act = open();
		// The old timeout is kept and restored in finally because MopConfig is static and later
		// tests would otherwise run with a zero timeout.
		long timeout = MopConfig.relayTimeout;
		MopConfig.relayTimeout = 0; // no SMS comes, so the relay check times out
		try {
			payFirstForm(act);
		} finally {
			MopConfig.relayTimeout = timeout;
		}
		// With a zero relay timeout the centre step records TIMEOUT as its failCode, and the
		// screen cancels with the retry message although both sides were set paid.
		assertEquals(MopConfig.TIMEOUT, MopConfig.failCode);
		assertEquals(Activity.RESULT_CANCELED, act.currentResultCode);
		assertEquals(act.getString(R.string.pp_payment_error_retry), act.errorDialogMsg);
	}

	@Test
	public void fiveWrongSsnSwitchToTheFirstFormAndUnpaidCancels() throws Exception {
		// No setPaid call is made in this test, so the final payment is expected to fail.
		PPPaymentMopInputActivity act = open();
		for (int n = 0; n < 5; n++) {
			// Each wrong SSN tail raises UIHelper.mopSsnErrorCnt by one; after five the screen is
			// expected to swap to the first form with its ssn1 field.
			pay(act, "7654321");
		}
		assertEquals(5, UIHelper.mopSsnErrorCnt);
		assertNotNull(act.findViewById(R.id.pp_diag_mop_input_ssn1));
		payFirstForm(act);
		assertEquals(Activity.RESULT_CANCELED, act.currentResultCode);
		assertEquals("9300", MopConfig.failCode);
	}
}

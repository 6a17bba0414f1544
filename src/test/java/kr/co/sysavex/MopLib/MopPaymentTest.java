/*
 * Tests MopPayment against a MopCentre started fresh on a local port for each test, with
 * Robolectric supplying the activity, the phone state and the dialogs. Popup tests fill the SSN
 * fields and press dialog buttons, waiting for each new dialog with awaitDialog. The direct calls
 * (checkMop, sendPayMopA/B, sendMopAuth, sendMopPay) run on a separate thread through onThread
 * while the test thread polls until they finish. The centre answers unpaid unless setPaid(true) is
 * called. SMS messages it sends are read back from it by phone number.
 */
package kr.co.sysavex.MopLib;

import static com.brareno.ui.activity.ScreenTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.mop.MopCentre;

/** MopLib's own popup flow and calls against the stand-in Mop centre. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MopPaymentTest {
	public static class Pay extends MopPayment {
		/**
		 * The payment callbacks write this on whichever thread runs them and the test thread reads
		 * it, hence volatile; it holds "ok code tid" or "fail code".
		 */
		volatile String result;

		protected void onPaymentSuccessMop(String code, String tid) {
			result = "ok " + code + " " + tid;
		}

		protected void onPaymentFailMop(String code, String msg) {
			result = "fail " + code;
		}
	}

	MopCentre centre;
	Pay pay;

	@Before
	public void setUp() throws Exception {
		centre = MopCentre.start();
		// The port is static, so a test that changes it, as the checkMop test does by setting 1,
		// relies on the next setUp restoring the centre's port.
		MopConfig.currentPort = centre.port();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS);
		pay = Robolectric.buildActivity(Pay.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		centre.stop();
	}

	/**
	 * Sets the line number and SIM operator that the payment reads from TelephonyManager; this
	 * needs the permissions granted in setUp.
	 */
	void phone(String number, String simOperator) {
		TelephonyManager tm = (TelephonyManager) pay.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number(number);
		shadowOf(tm).setSimOperator(simOperator);
	}

	/** The next dialog after before, progress dialogs aside. */
	AlertDialog awaitDialog(final AlertDialog before) throws Exception {
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != before && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Runs the call on its own thread; once await sees the task done, get() returns the result or
	 * rethrows the call's exception wrapped in ExecutionException.
	 */
	String onThread(Callable<String> call) throws Exception {
		final FutureTask<String> task = new FutureTask<String>(call);
		new Thread(task).start();
		await(() -> task.isDone());
		return task.get();
	}

	@Test
	public void sendPaymentMopFirstPaymentPaysAfterSmsAuth() throws Exception {
		centre.setPaid(true);
		// The later SMS lookups use "01012345678", so the test expects the +82 form of the number
		// to be turned into the domestic form.
		phone("+821012345678", "45008");
		pay.sendPaymentMop("Gems", "1200", "MOPTEST001", "100 gems", true);
		AlertDialog ssn = awaitDialog(null);
		pay.juminFrontField.setText("900202");
		pay.juminBackField.setText("2345678");
		pay.agreeCheckBox.setChecked(true);
		ssn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the centre has sent the auth SMS for that number, then delivers its PDU as
		// an SMS_RECEIVED broadcast in 3GPP format, as the radio would.
		await(() -> centre.lastSmsPdu("01012345678") != null);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] {centre.lastSmsPdu("01012345678")});
		sms.putExtra("format", "3gpp");
		pay.sendBroadcast(sms);
		AlertDialog done = awaitDialog(ssn);
		// Expects success code 0000 and a tid made of MOP followed by 12 digits.
		assertTrue(pay.result, pay.result.matches("ok 0000 MOP\\d{12}"));
		assertTrue(shadowOf(done).getTitle().toString().length() > 0);
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing OK on the result dialog and draining the main looper is expected to finish the
		// activity.
		assertTrue(pay.isFinishing());
	}

	@Test
	public void unpaidCentreFailsAndWrongSsnReopensDialog() throws Exception {
		phone("01023456789", "45005");
		pay.sendPaymentMop("Gems", "1200", "MOPTEST001", "100 gems", true);
		AlertDialog ssn = awaitDialog(null);
		// Five back digits, two short of seven, should bring an error dialog, and OK on it should
		// reopen the SSN dialog; with seven digits the unpaid centre answers 9300, which the
		// failure message ends with.
		pay.juminBackField.setText("12345");
		ssn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog error = awaitDialog(ssn);
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog again = awaitDialog(error);
		pay.juminBackField.setText("1234567");
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog fail = awaitDialog(again);
		assertEquals("fail 9300", pay.result);
		assertTrue(shadowOf(fail).getMessage().toString().endsWith("(9300)"));
	}

	@Test
	public void checkMopAnswersFromCentreData() throws Exception {
		// The same service code gives 0000 for one number on SKT, 9200 for another number on KTF
		// and 1013 for that number on SKT; the 1013 also reaches onPaymentFailMop, as the check on
		// result shows.
		assertEquals("0000", onThread(() -> pay.checkMop("MOPTEST001", "01023456789", "SKT", true)));
		assertEquals("9200", onThread(() -> pay.checkMop("MOPTEST001", "01012345678", "KTF", true)));
		assertEquals("1013", onThread(() -> pay.checkMop("MOPTEST001", "01012345678", "SKT", true)));
		assertEquals("fail 1013", pay.result);
		// Nothing listens on port 1, so the connection fails and checkMop is expected to return
		// NETWORK_ERROR instead of throwing.
		MopConfig.currentPort = 1;
		assertEquals(MopConfig.NETWORK_ERROR, onThread(() -> pay.checkMop("MOPTEST001", "01023456789", "SKT", true)));
	}

	@Test
	public void sendPayMopAandBNeedTheSsnAndPayment() throws Exception {
		// The unpaid centre gives 9300 for B; after setPaid, the A call with a 13-digit SSN and a
		// long Korean product name gives 9005, while the same B call now succeeds.
		assertEquals("9300", onThread(() -> pay.sendPayMopB("MOPTEST001", "01023456789", "SKT", "1000", "1234567",
				"Gems", "", "a@b.c", "", "", "", true)));
		centre.setPaid(true);
		assertEquals("9005", onThread(() -> pay.sendPayMopA("MOPTEST001", "01012345678", "KTF", "1000", "9002021111111",
				"보석 상자 아주 큰 것 한 개 열다섯 글자", "", "a@b.c", "", "", "", true)));
		assertEquals("0000", onThread(() -> pay.sendPayMopB("MOPTEST001", "01023456789", "SKT", "1000", "1234567",
				"Gems", "", "a@b.c", "", "", "", true)));
		assertTrue(pay.result.startsWith("ok 0000 MOP"));
	}

	@Test
	public void sendMopAuthThenSendMopPayWithTheSmsNumber() throws Exception {
		centre.setPaid(true);
		assertEquals("0000", onThread(() -> pay.sendMopAuth("MOPTEST001", "01012345678", "KTF", "500", "9002022345678",
				"Gems", "", "a@b.c", "", "", "", true)));
		// Keeps only the first run of six digits in the SMS text, which is used as the
		// certification number.
		String cert = centre.lastSms("01012345678").replaceAll("\\D*(\\d{6}).*", "$1");
		// A wrong number, "000000", is expected to answer WAITING rather than a failure, and the
		// retry with the SMS number succeeds; the 16-syllable buyer name is 32 EUC-KR bytes.
		assertEquals(MopConfig.WAITING, onThread(() -> pay.sendMopPay("MOPTEST001", "01012345678", "KTF", "500", "gems", "a@b.c",
				"1", "000000", "N", "1", true)));
		assertEquals("0000", onThread(() -> pay.sendMopPay("MOPTEST001", "01012345678", "KTF", "500", "gems",
				"김하늘김하늘김하늘김하늘김하늘김", "1", cert, "N", "1", true))); // 16 syllables, 32 bytes
		assertTrue(pay.result.startsWith("ok 0000 MOP"));
	}
}

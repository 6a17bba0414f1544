/*
 * Runnable example with no assertions. It starts a MopCentre, points MopConfig at its port and
 * sets the phone's number and carrier. It then runs one sendPaymentMop through a GemShop activity
 * and plays the player's part in the dialogs, printing the callback that fired and the final
 * dialog message. The centre must be started before its port is read, and it is stopped at the
 * end.
 */
package kr.co.sysavex.MopLib;

import static com.brareno.ui.activity.ScreenTestBase.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.mop.MopCentre;

/**
 * README example (not a test; `mvn -B -q test -Dtest=MopExample`): a MopPayment subclass runs
 * sendPaymentMop against the local Mop centre stand-in, which answers unpaid. Robolectric plays the
 * phone (number, carrier) and the player (types the SSN back digits, confirms).
 */
@RunWith(RobolectricTestRunner.class)
public class MopExample {
	/**
	 * Only prints which payment callback fired, so the output shows the result code together with
	 * the tid or message.
	 */
	public static class GemShop extends MopPayment {
		protected void onPaymentSuccessMop(String resultCode, String tid) {
			System.out.println("paid: " + resultCode + " " + tid);
		}

		protected void onPaymentFailMop(String resultCode, String resultMsg) {
			System.out.println("not paid: " + resultCode + " " + resultMsg.trim());
		}
	}

	@Test
	public void run() throws Exception {
		MopCentre centre = MopCentre.start();
		// currentPort is static, so every MopPayment in this JVM talks to this centre from here
		// on.
		MopConfig.currentPort = centre.port();
		// The permissions are granted before the activity exists, so reading the line number and
		// the operator is allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS);
		GemShop shop = Robolectric.buildActivity(GemShop.class).setup().get();
		TelephonyManager tm = (TelephonyManager) shop.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number("01023456789");
		shadowOf(tm).setSimOperator("45005");

		shop.sendPaymentMop("Gems", "1200", "MOPTEST001", "100 gems", true);
		// Waits for the first real dialog, the SSN entry; only the back digits are filled, and the
		// front field is left empty.
		AlertDialog ssn = nextDialog(null);
		shop.juminBackField.setText("1234567");
		ssn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog result = nextDialog(ssn);
		System.out.println("result dialog: " + shadowOf(result).getMessage());
		centre.stop();
	}

	/**
	 * Polls until the latest AlertDialog is new, showing and not a ProgressDialog; ProgressDialog
	 * subclasses AlertDialog, so without that test a progress dialog would be taken for the next
	 * dialog.
	 */
	private static AlertDialog nextDialog(AlertDialog before) throws Exception {
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != before && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}

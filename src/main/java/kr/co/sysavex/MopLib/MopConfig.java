/*
 * Keeps every setting and the payment in progress in one set of static fields, shared by the
 * dialogs, the payment threads, the relay check and the SMS receiver. The static initializer loads
 * the bundled properties once, when the class is first used. Each value then falls back to a
 * default: localhost for both hosts, port 0 and a relay timeout of 120000 ms. currentHost starts
 * as the test host.
 */
package kr.co.sysavex.MopLib;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings and the state of the current payment. Hosts, port and the relay timeout come from
 * /mop_res/mop.properties; system properties of the same name (mop.testHost, mop.liveHost,
 * mop.port, mop.relayTimeout) override them.
 */
public class MopConfig {
	/** Character set of every packet field (Korean text takes 2 bytes). */
	public static final String CHARSET = "EUC-KR";
	/** Code answered locally when the centre cannot be reached or answers nothing. */
	public static final String NETWORK_ERROR = "9999";
	/** Code the centre answers while an authentication is still awaited. */
	public static final String WAITING = "9100";
	/** Code of a payment whose result did not come within relayTimeout. */
	public static final String TIMEOUT = "9993";
	/** Code of a payment the user cancelled in the popups. */
	public static final String USER_CANCEL = "9994";

	public static String testHost;
	public static String liveHost;
	public static String currentHost;
	public static int currentPort;
	/**
	 * False by default; checkMop and sendPayMop receive !live as their test flag.
	 */
	public static boolean live;
	/** Milliseconds the relay check waits for the payment result. */
	public static long relayTimeout;

	public static String idPrefix = "13";
	public static String appId = "";

	public static String phoneNumber = "";
	public static String mnoName = "";
	public static String amount = "";
	public static String productName = "";
	public static String description = "";
	public static String customerName = "";
	public static String extra1 = "";
	public static String extra2 = "";
	public static String extra3 = "";
	public static String extraCode = "";
	public static String authMode = "";
	public static String phoneFlag = "";

	public static String key = "";
	/**
	 * Read by PaymentMessageHandler, which trims it, so it may hold padded fixed-width text such
	 * as the 100-byte timeout message.
	 */
	public static String resultMsg = "";
	public static String trxId = "";
	/**
	 * Set by the relay check for every result other than 0000.
	 */
	public static String failCode = "";

	/** True while an authentication number from an SMS waits for the relay check. */
	public static volatile boolean pending;
	/**
	 * SmsReceiver writes this before it sets pending, both volatile, so a reader that sees pending
	 * true also sees the new number.
	 */
	public static volatile String certNo = "";
	/** True while the popups of sendPaymentMop run the payment, so results are shown as dialogs. */
	public static volatile boolean popup;

	static {
		Properties properties = new Properties();
		try {
			// A missing resource returns null and leaves the defaults in effect; a failing read is
			// swallowed the same way.
			InputStream in = MopConfig.class.getResourceAsStream("/mop_res/mop.properties");
			if (in != null) {
				properties.load(in);
				in.close();
			}
		} catch (Exception e) {
		}
		testHost = setting(properties, "testHost", "localhost");
		liveHost = setting(properties, "liveHost", "localhost");
		currentHost = testHost;
		// trim allows trailing spaces in the file; a non-numeric value throws here and fails class
		// initialisation.
		currentPort = Integer.parseInt(setting(properties, "port", "0").trim());
		// Defaults to 120000 ms, which is two minutes of polling before the relay check cancels.
		relayTimeout = Long.parseLong(setting(properties, "relayTimeout", "120000").trim());
	}

	private static String setting(Properties properties, String name, String def) {
		// Lookup order is system property, then file, then def. For example, with -Dmop.port=7000
		// set and port=9000 in the file, 7000 is used.
		return System.getProperty("mop." + name, properties.getProperty(name, def));
	}
}

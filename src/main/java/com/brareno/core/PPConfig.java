/*
 * Holds the mutable settings that PPCore.init stores and every call reads: server, country, app
 * id, timeout, log level and payment options.
 */
package com.brareno.core;

/**
 * Settings of the SDK core. The platform server's base URL is serverUrl (default: the system
 * property "brareno.server.url"); no host is built into the code.
 */
public class PPConfig {

	/**
	 * The server a build talks to. Each server numbers its apps on its own, so the special
	 * editions carry their app id per server.
	 */
	public enum ApiServer {
		REAL(1012L, 1101L), QA(9012L, 9101L);

		public final long olympicAppId;
		public final long tapSonicAppId;

		ApiServer(long olympicAppId, long tapSonicAppId) {
			this.olympicAppId = olympicAppId;
			this.tapSonicAppId = tapSonicAppId;
		}
	}

	public enum Country {
		KOREA("KRW"), USA("USD"), JAPAN("JPY"), CHINA("CNY");

		public final String currency;

		Country(String currency) {
			this.currency = currency;
		}
	}

	/** Payment gateways. */
	public enum PG {
		CYBERPAY, PAYGATE, MOBILI, MOP, CHINAPAYMENT, TSTORE, GOOGLEPLAY, OLLEHMARKET, OZSTORE
	}

	public static class OptionalConfig {
		public PG pg = PG.MOP;
		public boolean showNotice = true;
	}

	/**
	 * Null when the system property is not set.
	 */
	public String serverUrl = System.getProperty("brareno.server.url");
	public ApiServer targetServer = ApiServer.REAL;
	public Country targetCountry = Country.KOREA;
	/**
	 * Zero until set; PPCore sends it as app_id on achievement, leaderboard, message and payment
	 * calls.
	 */
	public long appId;
	/**
	 * ImageGetter applies it to connecting and to reading separately, so one image load may take
	 * up to twice this.
	 */
	public int timeoutMillis = 15000;
	public LogLevel logLevel = LogLevel.INFO;
	public OptionalConfig optionalConfig = new OptionalConfig();
}

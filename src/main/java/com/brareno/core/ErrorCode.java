/*
 * Lists the server's numeric result codes, each constant carrying its number in code, and maps a
 * number back to its constant.
 */
package com.brareno.core;

/**
 * Result codes of the platform server. A server answer whose resultCode is not 0 is mapped to one
 * of these through {@link #fromCode(int)}; codes this client does not know become UNKNOWN.
 */
public enum ErrorCode {
	UNKNOWN(-1),
	API_ERR_AUTH_MEMBER(1001),
	API_ERR_TOKEN_EXPIRED(1002),
	API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE(1003),
	API_ERR_REGISTER_DUP_ACCOUNT(1101),
	API_ERR_REQ_DUP_EMAIL(1102),
	API_ERR_NOT_EXIST_PRODUCT(2001),
	API_ERR_ALREADY_HAVE_PRODUCT(2002),
	API_ERR_NOT_EXIST_MEMBER_PAY_INFO(2003),
	API_ERR_EXCEED_PAY_AMOUNT_APP(2004),
	API_ERR_EXCEED_PAY_AMOUNT_PG(2005),
	API_ERR_EXCEED_PAY_AMOUNT_MEMBER(2006),
	API_ERR_MOBILE_SERVER(2101),
	API_ERR_MOBILE_GAMEAUTH(2102);

	public final int code;

	ErrorCode(int code) {
		this.code = code;
	}

	/**
	 * Scans values() in declaration order and returns the first match, so 1002 gives
	 * API_ERR_TOKEN_EXPIRED and 9999 gives UNKNOWN; -1 also yields UNKNOWN.
	 */
	public static ErrorCode fromCode(int code) {
		for (ErrorCode c : values()) {
			if (c.code == code) {
				return c;
			}
		}
		return UNKNOWN;
	}
}

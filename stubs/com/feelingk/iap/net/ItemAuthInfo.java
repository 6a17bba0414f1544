/*
 * Stand-in for the T-store billing library's ItemAuthInfo (com.feelingk.iap.net): the answer to an
 * item auth query (count owned, expiry date, token; no token when none is owned).
 */
package com.feelingk.iap.net;

public class ItemAuthInfo {
	public int pCount;
	public byte[] pExpireDate;
	public byte[] pToken;
}

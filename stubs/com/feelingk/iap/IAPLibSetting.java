/*
 * Stand-in for the T-store in-app billing library's IAPLibSetting (com.feelingk.iap): the settings
 * a game passes to IAPActivity.IAPLibInit.
 */
package com.feelingk.iap;

public class IAPLibSetting {
	public String AppID;
	/** The game's BP server; null when the game has none. */
	public String BP_IP;
	public int BP_Port;
	public IAPLib.OnClientListener ClientListener;
}

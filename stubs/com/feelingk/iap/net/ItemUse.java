/* Stand-in for the T-store billing library's ItemUse (com.feelingk.iap.net): an item use answer. */
package com.feelingk.iap.net;

public class ItemUse {
	public String pId;
	public String pName;
	public int pCount;
}

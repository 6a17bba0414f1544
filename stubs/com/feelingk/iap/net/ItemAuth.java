/* Stand-in for the T-store billing library's ItemAuth (com.feelingk.iap.net): one owned item. */
package com.feelingk.iap.net;

public class ItemAuth {
	public String pId;
	public String pName;
}

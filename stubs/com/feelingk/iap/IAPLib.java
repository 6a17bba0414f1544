/*
 * Stand-in for the T-store in-app billing library's IAPLib (com.feelingk.iap): holds the callback
 * interface the store calls back on. See IAPActivity for the stand-in's behaviour.
 */
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {
	public interface OnClientListener {
		Boolean onItemQueryComplete();

		void onItemPurchaseComplete();

		void onWholeQuery(ItemAuth[] pReturn);

		void onItemUseQuery(ItemUse pItem);

		void onItemAuthInfo(ItemAuthInfo pItemAuth);

		void onError(int errorcode, int detailCode);

		void onDlgError();

		void onDlgPurchaseCancel();

		void onJuminNumberDlgCancel();

		void onDlgAutoPurchaseInfoCancel();

		void onJoinDialogCancel();

		void onPurchaseDismiss();
	}
}

/*
 * Stand-in for the T-store in-app billing library's IAPActivity (com.feelingk.iap), the Activity a
 * game extends to reach the store. Local and plain: no store server. It answers unpaid by default:
 * a purchase ends in onDlgPurchaseCancel and an auth query finds no items. Only a test's own call
 * to setPaid(true) makes purchases go through; setPaid(false) also empties the store account.
 */
package com.feelingk.iap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import android.app.Activity;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPActivity extends Activity {
	private static boolean paid;
	/** The store account: item id -> {name, count, expire date, token}. */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private IAPLibSetting setting;

	public static synchronized void setPaid(boolean p) {
		paid = p;
		if (!p)
			owned.clear();
	}

	protected void IAPLibInit(IAPLibSetting s) {
		setting = s;
	}

	/** Sends BP data to the game's BP server; this stand-in's BP server answers with what it got. */
	protected byte[] sendBPData(byte[] data) {
		return data.clone();
	}

	protected void popPurchaseDlg(String pid, String name, String tid, String bpData) {
		IAPLib.OnClientListener l = setting.ClientListener;
		if (setting.BP_IP != null && !l.onItemQueryComplete()) {
			l.onDlgError();
			return;
		}
		synchronized (IAPActivity.class) {
			if (!paid) {
				l.onDlgPurchaseCancel();
				return;
			}
			String[] item = owned.get(pid);
			int count = item == null ? 1 : Integer.parseInt(item[1]) + 1;
			String expire = new java.text.SimpleDateFormat("yyyyMMdd").format(
					new java.util.Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
			owned.put(pid, new String[] { name != null ? name : pid, String.valueOf(count), expire,
					UUID.randomUUID().toString() });
		}
		l.onItemPurchaseComplete();
	}

	protected void sendItemAuth(String pid) {
		String[] item;
		synchronized (IAPActivity.class) {
			item = owned.get(pid);
		}
		ItemAuthInfo info = new ItemAuthInfo();
		info.pCount = item == null ? 0 : Integer.parseInt(item[1]);
		info.pExpireDate = (item == null ? "" : item[2]).getBytes();
		info.pToken = item == null ? null : item[3].getBytes();
		setting.ClientListener.onItemAuthInfo(info);
	}

	protected void sendItemWholeAuth() {
		List<ItemAuth> list = new ArrayList<ItemAuth>();
		synchronized (IAPActivity.class) {
			for (Map.Entry<String, String[]> e : owned.entrySet()) {
				ItemAuth a = new ItemAuth();
				a.pId = e.getKey();
				a.pName = e.getValue()[0];
				list.add(a);
			}
		}
		setting.ClientListener.onWholeQuery(list.toArray(new ItemAuth[0]));
	}

	/** Uses up one of the item; the answer holds the count left (0 when none is owned). */
	protected void sendItemUse(String pid) {
		ItemUse u = new ItemUse();
		u.pId = pid;
		u.pName = pid;
		synchronized (IAPActivity.class) {
			String[] item = owned.get(pid);
			if (item != null) {
				u.pName = item[0];
				u.pCount = Integer.parseInt(item[1]) - 1;
				if (u.pCount > 0)
					item[1] = String.valueOf(u.pCount);
				else
					owned.remove(pid);
			}
		}
		setting.ClientListener.onItemUseQuery(u);
	}
}

/*
 * Holds one process-wide instance shared by ExtendedToast and the delegate. Toasts add and remove
 * themselves from the shown set, and callers consult getToastBannerDisplayState to either show a
 * banner or queue its info. showNextIfIdle asks PPDelegateImpl to poll and show a queued banner
 * once nothing is on screen. Every read and change of the queues and the shown set happens under
 * this instance's lock.
 */
package com.brareno.ui.internal;

import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.PPImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Notification banners waiting for the one on screen, one FIFO queue per banner type. Banners
 * register while shown; when the last one goes and a queue holds more, the delegate shows
 * the next, and each banner taken from a queue pulls the one after it.
 */
public class ExtendedToastQueueHelper {

	private static final ExtendedToastQueueHelper instance = new ExtendedToastQueueHelper();

	/**
	 * Keyed by banner type. A queue is created the first time its type is queued and stays in the
	 * map even after it empties.
	 */
	private final Map<Integer, LinkedList<ExtendedToastInfo>> queues = new HashMap<Integer, LinkedList<ExtendedToastInfo>>();
	private final Set<ExtendedToast> shown = new HashSet<ExtendedToast>();

	public static ExtendedToastQueueHelper getInstance() {
		return instance;
	}

	/**
	 * 0: no banner is on screen, show it now. 1: a banner is on screen, queue it.
	 */
	public synchronized int getToastBannerDisplayState(int type) {
		return isBannerShown() ? 1 : 0;
	}

	private boolean isBannerShown() {
		// Entries whose toast no longer reports isShowing are removed here as well, so a toast
		// that left the screen without onBannerHidden cannot hold the queue back.
		for (Iterator<ExtendedToast> it = shown.iterator(); it.hasNext();) {
			if (!it.next().isShowing()) {
				it.remove();
			}
		}
		return !shown.isEmpty();
	}

	public synchronized void queuingToastMessage(int type, ExtendedToastInfo info) {
		LinkedList<ExtendedToastInfo> q = queues.get(type);
		if (q == null) {
			q = new LinkedList<ExtendedToastInfo>();
			queues.put(type, q);
		}
		q.add(info);
	}

	/** The oldest waiting banner of the type, or null when none waits. */
	public synchronized ExtendedToastInfo pollToast(int type) {
		LinkedList<ExtendedToastInfo> q = queues.get(type);
		return q == null ? null : q.poll();
	}

	synchronized void onBannerShown(ExtendedToast toast) {
		shown.add(toast);
	}

	synchronized void onBannerHidden(ExtendedToast toast) {
		shown.remove(toast);
	}

	void showNextIfIdle() {
		Integer next = null;
		synchronized (this) {
			if (isBannerShown()) {
				return;
			}
			// HashMap order decides which type goes next when several have waiting banners, so
			// types are not served by arrival; within one type the oldest goes first.
			for (Map.Entry<Integer, LinkedList<ExtendedToastInfo>> e : queues.entrySet()) {
				if (!e.getValue().isEmpty()) {
					next = e.getKey();
					break;
				}
			}
		}
		// The delegate is asked after the synchronized block ends, so the lock is not held while
		// the delegate polls and shows the banner.
		PPDelegate delegate = PPImpl.getInstance().getDelegate();
		// Only a PPDelegateImpl delegate is asked. With any other delegate, or nothing queued, the
		// banners keep waiting until another toast ends and calls this again.
		if (next != null && delegate instanceof PPDelegateImpl) {
			((PPDelegateImpl) delegate).pollAndShowToast(next);
		}
	}
}

/*
 * Holds, unchangeably and serializably, the three string resource ids of one terms link, so the
 * whole item can travel as an Intent extra to the EULA screen.
 */
package com.brareno.ui.internal;

import java.io.Serializable;

/**
 * One terms link: the title shown on the link, the longer title the EULA view shows (the same
 * title unless given) and the string holding the page URL.
 */
public class EulaLinkItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * All three are Android resource ids, not text; whoever displays the item resolves them
	 * against its own resources.
	 */
	private final int titleResId;
	private final int longTitleResId;
	private final int urlResId;

	public EulaLinkItem(int titleResId, int urlResId) {
		this(titleResId, titleResId, urlResId);
	}

	public EulaLinkItem(int titleResId, int longTitleResId, int urlResId) {
		this.titleResId = titleResId;
		this.longTitleResId = longTitleResId;
		this.urlResId = urlResId;
	}

	public int getTitleResId() {
		return titleResId;
	}

	public int getLongTitleResId() {
		return longTitleResId;
	}

	public int getUrlResId() {
		return urlResId;
	}
}

/*
 * Immutable value handed to ExtendedToastQueueHelper.queuingToastMessage and returned by pollToast
 * when the banner's turn comes.
 */
package com.brareno.ui.internal;

/**
 * What one notification banner shows: a bundled image (kept when imgUrl is null or fails), the
 * text, an image URL loaded over it, and whether the logo is shown.
 */
public class ExtendedToastInfo {
	public final int imgRes;
	public final String msg;
	public final String imgUrl;
	public final boolean showLogo;

	public ExtendedToastInfo(int imgRes, String msg, String imgUrl, boolean showLogo) {
		this.imgRes = imgRes;
		this.msg = msg;
		this.imgUrl = imgUrl;
		this.showLogo = showLogo;
	}
}

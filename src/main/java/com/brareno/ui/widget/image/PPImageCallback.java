/*
 * Callback that PPImage.getIcon implementations invoke with the finished drawable.
 */
package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/** Told when an image that was still loading has arrived. */
public interface PPImageCallback {
	void onImageLoaded(BitmapDrawable image);
}

/*
 * Base for image load listeners: subclasses must handle the bitmap, and a failure by default only
 * logs a warning.
 */
package com.brareno.core.internal.model;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * Receives an image loaded by ImageGetter, on the main thread.
 */
public abstract class ImageCallbackAdapter {

	public abstract void onLoad(Bitmap content);

	public void onError(Throwable e) {
		Log.w("pplus", "image load failed", e);
	}
}

/*
 * Abstract image source whose subclasses implement the callback form of getIcon. The listener
 * overload wraps an OnImageLoadListener in a PPImageCallback and delegates to that form.
 */
package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * A row's image: getIcon gives what can be shown now and reports the final image later when it
 * has to be loaded first.
 */
public abstract class PPImage {

	public abstract BitmapDrawable getIcon(PPImageCallback callback);

	public BitmapDrawable getIcon(final OnImageLoadListener listener) {
		return getIcon(new PPImageCallback() {
			@Override
			public void onImageLoaded(BitmapDrawable image) {
				listener.onLoad(image);
			}
		});
	}
}

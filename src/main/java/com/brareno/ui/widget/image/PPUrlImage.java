/*
 * Downloads at most once per instance. The first getIcon starts ImageGetter, later calls during
 * the download only queue their callbacks, and done stores the result and tells every queued
 * caller. After that, getIcon returns the stored drawable directly. A failed load stores the
 * default icon, so failure is cached too.
 */
package com.brareno.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.model.ImageCallbackAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An image behind a URL, loaded once: the loading icon shows until it arrives, the default icon
 * when there is no URL or the load fails.
 */
public class PPUrlImage extends PPImage {
	private final BitmapDrawable loadingIcon;
	private final BitmapDrawable defaultIcon;
	private final String url;
	/**
	 * Null means the bitmap keeps its downloaded size.
	 */
	private int[] customImageCoord;

	private BitmapDrawable loaded;
	private boolean loading;
	private final List<PPImageCallback> waiting = new ArrayList<PPImageCallback>();

	public PPUrlImage(BitmapDrawable loadingIcon, BitmapDrawable defaultIcon, String url) {
		this.loadingIcon = loadingIcon;
		this.defaultIcon = defaultIcon;
		this.url = url;
	}

	/** Size {height, width} in pixels the loaded bitmap is scaled to. */
	public PPUrlImage setCustomImageCoord(int[] coord) {
		this.customImageCoord = coord;
		return this;
	}

	@Override
	public BitmapDrawable getIcon(PPImageCallback callback) {
		if (loaded != null) {
			return loaded;
		}
		if (url == null || url.length() == 0) {
			return defaultIcon;
		}
		if (callback != null) {
			waiting.add(callback);
		}
		// The loading flag keeps repeated binds during one download from starting more requests.
		if (!loading) {
			loading = true;
			ImageGetter.getImage(new ImageCallbackAdapter() {
				@Override
				public void onLoad(Bitmap content) {
					Bitmap bmp = customImageCoord != null ? ImageGetter.resize(content, null, customImageCoord) : content;
					done(new BitmapDrawable(bmp));
				}

				@Override
				public void onError(Throwable e) {
					done(defaultIcon);
				}
			}, url, true);
		}
		return loadingIcon;
	}

	private void done(BitmapDrawable icon) {
		loaded = icon;
		// Callbacks run from a copy after the queue is cleared, so nothing a callback triggers can
		// alter the list during iteration.
		List<PPImageCallback> callbacks = new ArrayList<PPImageCallback>(waiting);
		waiting.clear();
		for (PPImageCallback cb : callbacks) {
			cb.onImageLoaded(icon);
		}
	}
}

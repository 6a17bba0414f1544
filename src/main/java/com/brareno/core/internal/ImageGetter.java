/*
 * Fetches bitmaps on a two-thread pool, optionally through a shared in-memory cache, and delivers
 * results through PPCore's main-thread handler; resize scales a bitmap for display. getImage
 * chooses between a cache hit and a network load, and load does the blocking HTTP fetch and decode
 * on a worker thread.
 */
package com.brareno.core.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.LruCache;

import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images over HTTP on worker threads and hands them to the callback on the main thread.
 */
public class ImageGetter {
	/**
	 * Daemon threads, so pending image loads never keep the process from exiting.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "pp-image");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Bounded at 4 MiB of pixel bytes, since sizeOf counts getByteCount; e.g. a 512x512 ARGB_8888
	 * bitmap weighs 1 MiB, so four of them fill it.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * Loads url (a null url loads nothing). With useCache an image loaded before is answered from
	 * memory, and a newly loaded one is kept there.
	 */
	public static void getImage(final ImageCallbackAdapter callback, final String url, final boolean useCache) {
		if (url == null) {
			return;
		}
		final Bitmap cached = useCache ? CACHE.get(url) : null;
		if (cached != null) {
			// Even a cache hit is posted rather than called directly, so onLoad always runs on the
			// main thread.
			PPCore.getInstance().getHandler().post(new Runnable() {
				public void run() {
					callback.onLoad(cached);
				}
			});
			return;
		}
		EXECUTOR.execute(new Runnable() {
			public void run() {
				Bitmap bm = null;
				Throwable error = null;
				// Every Throwable, including an OutOfMemoryError from decoding, is caught and
				// posted to onError, so the worker thread survives and the callback gets exactly
				// one answer.
				try {
					bm = load(url);
					if (useCache) {
						// load never returns null, so the cache never receives a null value.
						CACHE.put(url, bm);
					}
				} catch (Throwable e) {
					error = e;
				}
				final Bitmap result = bm;
				final Throwable failure = error;
				PPCore.getInstance().getHandler().post(new Runnable() {
					public void run() {
						if (failure != null) {
							callback.onError(failure);
						} else {
							callback.onLoad(result);
						}
					}
				});
			}
		});
	}

	static Bitmap load(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		try {
			conn.setConnectTimeout(PPCore.getInstance().getConfig().timeoutMillis);
			conn.setReadTimeout(PPCore.getInstance().getConfig().timeoutMillis);
			// Anything but 200 becomes an IOException, which getImage hands to onError.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			in = conn.getInputStream();
			// decodeStream yields null for data it cannot decode; that becomes an IOException too.
			Bitmap bm = BitmapFactory.decodeStream(in);
			if (bm == null) {
				throw new IOException("not an image: " + url);
			}
			return bm;
		} finally {
			Util.closeQuietly(in);
			conn.disconnect();
		}
	}

	/**
	 * Draws the part src of content (null: all of it) at size {height, width}. A size that is not
	 * positive yet (a view before layout) keeps the image as it is.
	 */
	public static Bitmap resize(Bitmap content, Rect src, int[] size) {
		if (content == null || size == null || size[0] <= 0 || size[1] <= 0) {
			return content;
		}
		// createBitmap takes width then height, so size[1] comes first; e.g. size {100, 200} gives
		// a bitmap 200 wide and 100 high.
		Bitmap out = Bitmap.createBitmap(size[1], size[0], Bitmap.Config.ARGB_8888);
		new Canvas(out).drawBitmap(content, src, new Rect(0, 0, size[1], size[0]), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}
}

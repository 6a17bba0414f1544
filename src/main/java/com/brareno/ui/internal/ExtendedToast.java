package com.brareno.ui.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast that knows when it has gone: after its duration it tells its listener and the banner
 * queue, which then shows the next queued banner.
 */
public class ExtendedToast extends Toast {

	public interface OnToastListener {
		void onFinishToast();
	}

	/** Toast's own display times for LENGTH_SHORT and LENGTH_LONG. */
	static final long SHORT_MILLIS = 2000;
	static final long LONG_MILLIS = 3500;

	private static final Handler handler = new Handler(Looper.getMainLooper());

	private OnToastListener listener;
	private boolean showing;

	private final Runnable finish = new Runnable() {
		@Override
		public void run() {
			showing = false;
			ExtendedToastQueueHelper queue = ExtendedToastQueueHelper.getInstance();
			queue.onBannerHidden();
			if (listener != null) {
				listener.onFinishToast();
			}
			queue.showNextIfIdle();
		}
	};

	public ExtendedToast(Context context) {
		super(context);
	}

	public void setOnToastListener(OnToastListener listener) {
		this.listener = listener;
	}

	/**
	 * Showing again while shown restarts the display time without counting a second banner.
	 */
	@Override
	public void show() {
		super.show();
		handler.removeCallbacks(finish);
		if (!showing) {
			showing = true;
			ExtendedToastQueueHelper.getInstance().onBannerShown();
		}
		handler.postDelayed(finish, getDuration() == LENGTH_LONG ? LONG_MILLIS : SHORT_MILLIS);
	}

	/**
	 * Puts the text on the banner's message view and shows the banner (again), as the shared score
	 * banner is refreshed.
	 */
	public void setText(TextView msgView, CharSequence text) {
		msgView.setText(text);
		show();
	}
}

/*
 * Tracks a toast's time on screen with a delayed main-thread message. show() registers the toast
 * with ExtendedToastQueueHelper and posts MSG_FINISH after the display time. When that message
 * arrives, the handler unregisters the toast, calls the listener and asks the queue to show the
 * next banner. isShowing, which the queue uses to prune stale entries, is true exactly while that
 * message is pending.
 */
package com.brareno.ui.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

	private static final int MSG_FINISH = 1;

	private OnToastListener listener;

	/** Its own handler, so a pending MSG_FINISH means this toast is on screen. */
	private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ExtendedToastQueueHelper queue = ExtendedToastQueueHelper.getInstance();
			// The toast is unregistered before the listener and before showNextIfIdle; otherwise
			// the queue would still count it as on screen and hold back the next banner.
			queue.onBannerHidden(ExtendedToast.this);
			if (listener != null) {
				listener.onFinishToast();
			}
			queue.showNextIfIdle();
			return true;
		}
	});

	public ExtendedToast(Context context) {
		super(context);
	}

	public void setOnToastListener(OnToastListener listener) {
		this.listener = listener;
	}

	/** Showing again while shown restarts the display time. */
	@Override
	public void show() {
		super.show();
		handler.removeMessages(MSG_FINISH);
		ExtendedToastQueueHelper.getInstance().onBannerShown(this);
		// Example: a LENGTH_LONG toast posts MSG_FINISH 3500 ms later. Any other duration value,
		// including a custom one, uses 2000 ms.
		handler.sendEmptyMessageDelayed(MSG_FINISH, getDuration() == LENGTH_LONG ? LONG_MILLIS : SHORT_MILLIS);
	}

	/** On screen: its end is still due. */
	boolean isShowing() {
		return handler.hasMessages(MSG_FINISH);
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

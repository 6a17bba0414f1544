/*
 * Tracks a pull gesture with a three-state machine shown in the header view. A drag counts only if
 * it starts while the header row is the first visible position. Moving beyond a 60dp threshold
 * switches the header to release, moving back switches it to pull, and lifting in release enters
 * refreshing and calls the listener. While refreshing, drags are ignored until onRefreshComplete
 * returns to pull. Every state change rewrites the header's icon, spinner and label.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.util.Date;

/**
 * A list with a header row that asks for older content: pulled down from the top past the header's
 * threshold and released, it calls OnRefreshListener.onRefresh until onRefreshComplete. Rows start
 * at position 1.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL = 0;
	private static final int RELEASE = 1;
	private static final int REFRESHING = 2;

	private final View header;
	private final TextView headerText;
	private OnRefreshListener onRefreshListener;
	private int state = PULL;
	/**
	 * Y position of the touch-down, or -1 when the gesture did not start at the top and must be
	 * ignored.
	 */
	private float downY = -1;
	private final int threshold;
	private CharSequence lastText;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		// The header is added as non-selectable, which is why adapter rows start at position 1.
		addHeaderView(header, null, false);
		threshold = Utility.convertDpToPx(60, getResources());
		setState(PULL);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && state != REFRESHING) {
				// Example: if the threshold is 120px, a drag from y=50 to y=200 moves 150px and
				// shows release; moving back to y=150 shows pull again.
				setState(ev.getY() - downY > threshold ? RELEASE : PULL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is handled like a lift, so a gesture cancelled while in release still
			// starts a refresh.
			if (state == RELEASE) {
				setState(REFRESHING);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		setState(PULL);
	}

	/** before: where the loaded content now starts, shown under the label; null when nothing older exists. */
	public void onRefreshComplete(Date before) {
		lastText = before == null ? null
				: getResources().getString(R.string.pull_to_refresh_last, DateFormat.format(getResources().getString(R.string.pp_message_format_date), before));
		setState(PULL);
	}

	private void setState(int newState) {
		state = newState;
		header.findViewById(R.id.pull_to_refresh_progress).setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
		header.findViewById(R.id.pull_to_refresh_image).setVisibility(newState == REFRESHING ? View.GONE : View.VISIBLE);
		int label = newState == RELEASE ? R.string.pull_to_refresh_release_label
				: newState == REFRESHING ? R.string.pull_to_refresh_refreshing_label : R.string.pull_to_refresh_pull_label;
		String text = getResources().getString(label);
		headerText.setText(lastText == null ? text : text + "\n" + lastText);
	}
}

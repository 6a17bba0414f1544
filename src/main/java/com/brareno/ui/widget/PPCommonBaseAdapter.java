/*
 * Adds a trailing load-more row to an ArrayAdapter and tracks one page request at a time. The row
 * exists only while both a next PagingParam and an OnMoreListener are set. Tapping it sets
 * loadingMore, shows the spinner and hands the param to the listener. The inner MoreApiCallback
 * then clears the flag and advances or ends paging. Positions below super.getCount() are real
 * items; the one after them is the extra row.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.util.List;

/**
 * A paged list: the rows of one layout, then a "more" row while the server has a next page.
 * Tapping it asks the OnMoreListener, whose MoreApiCallback appends the page and moves the paging
 * on. Lists inside scroll views can follow their rows' height, and views can hide while the list
 * is empty.
 */
public abstract class PPCommonBaseAdapter<T> extends ArrayAdapter<T> {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_MORE = 1;

	private final int rowLayoutId;
	private PagingParam nextPagingParam;
	private OnMoreListener onMoreListener;
	/**
	 * True from the tap until MoreApiCallback reports success, error or already-running. It both
	 * shows the spinner and blocks a second request.
	 */
	private boolean loadingMore;

	public PPCommonBaseAdapter(Context context, int rowLayoutId) {
		super(context, rowLayoutId);
		this.rowLayoutId = rowLayoutId;
	}

	protected abstract void setItemContent(int position, View view, T item);

	public void setPagingParam(PagingParam nextPagingParam) {
		this.nextPagingParam = nextPagingParam;
	}

	public void setOnMoreListener(OnMoreListener onMoreListener) {
		this.onMoreListener = onMoreListener;
	}

	private boolean hasMoreRow() {
		return nextPagingParam != null && onMoreListener != null;
	}

	/** Loads the next page unless one is loading or none is left. */
	private void requestMore() {
		if (!loadingMore && hasMoreRow()) {
			loadingMore = true;
			// Notifying before calling the listener redraws the more row with its spinner visible.
			notifyDataSetChanged();
			onMoreListener.onMore(nextPagingParam);
		}
	}

	@Override
	public int getCount() {
		// Example: 20 loaded items with a next page give 21 rows, the last one being the more row.
		return super.getCount() + (hasMoreRow() ? 1 : 0);
	}

	/** null for the "more" row. */
	@Override
	public T getItem(int position) {
		return position < super.getCount() ? super.getItem(position) : null;
	}

	@Override
	public boolean isEmpty() {
		// Counts only real items, so the extra row alone never makes the list count as non-empty
		// for addEmptyGoneView or the ListView.
		return super.getCount() == 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < super.getCount() ? TYPE_ITEM : TYPE_MORE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// The more row is not selectable as a list item; taps reach it through its own click
		// listener instead.
		return position < super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (getItemViewType(position) == TYPE_MORE) {
			// A recycled view can be reused as is, because getItemViewType keeps more rows and
			// item rows in separate recycle pools.
			View v = convertView != null ? convertView : inflater.inflate(R.layout.pp_row_more, parent, false);
			v.findViewById(R.id.pp_row_more_loading).setVisibility(loadingMore ? View.VISIBLE : View.GONE);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					requestMore();
				}
			});
			return v;
		}
		View v = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
		setItemContent(position, v, getItem(position));
		return v;
	}

	/** The list's height follows its rows, for lists placed inside a scroll view. */
	public void setListViewHeightAutoChange(final ListView listView) {
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				Utility.setListViewHeightBasedOnChildren(listView, false);
			}

			@Override
			public void onInvalidated() {
				onChanged();
			}
		});
	}

	/** The view is shown only while the list has rows. */
	public void addEmptyGoneView(final View view) {
		// Visibility is set now because the observer fires only on later changes.
		view.setVisibility(isEmpty() ? View.GONE : View.VISIBLE);
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				view.setVisibility(isEmpty() ? View.GONE : View.VISIBLE);
			}
		});
	}

	/**
	 * Receives a next page: addItem appends its rows, then the paging moves to the page after it.
	 */
	public abstract class MoreApiCallback<X> extends ApiCallbackAdapter<PagingList<X>> {

		public abstract void addItem(List<X> list);

		@Override
		public void onSuccess(PagingList<X> result) {
			loadingMore = false;
			// Rows are appended before nextPagingParam moves on. A null next param removes the
			// more row at the following notify.
			addItem(result.getList());
			nextPagingParam = result.nextPageParam();
			notifyDataSetChanged();
		}

		@Override
		public void onError(Throwable e) {
			super.onError(e);
			loadingMore = false;
			notifyDataSetChanged();
		}

		@Override
		public void onAlreadyRunning() {
			loadingMore = false;
			notifyDataSetChanged();
		}
	}
}

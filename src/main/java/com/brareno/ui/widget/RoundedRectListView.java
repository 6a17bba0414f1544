/*
 * ListView that takes the rounded-panel background when the layout gave none, and turns off its
 * vertical scrollbar.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list drawn as a rounded panel. It sits inside the screen's scroll view, so its adapter sizes
 * it to all its rows (PPCommonBaseAdapter.setListViewHeightAutoChange) and it does not scroll.
 */
public class RoundedRectListView extends ListView {

	public RoundedRectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A background set in XML is kept.
		if (getBackground() == null) {
			setBackgroundResource(com.brareno.ui.R.drawable.pp_roundshape);
		}
		setVerticalScrollBarEnabled(false);
	}
}

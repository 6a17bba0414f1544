/*
 * Adds no behaviour to TextView; it exists as its own type for the screen title.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The title bar of an SDK screen; PPTitleActivity.setTitle writes to it. */
public class PPTitle extends TextView {

	public PPTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Row data that PPCommonAdapter binds: an icon, an upper line and a lower line that may need a
 * Context.
 */
package com.brareno.ui.widget;

import android.content.Context;

import com.brareno.ui.widget.image.PPImage;

/** One row of a common list: icon, upper line and lower line (null: no lower line). */
public interface PPCommonBaseItem {
	CharSequence getTopString();

	CharSequence getBottomString(Context ctx);

	PPImage getIcon();
}

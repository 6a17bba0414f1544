/*
 * Adapter for games on the plain common row layout. add(App) wraps each App in a PPGameItem with
 * the shared placeholder and an icon size read from resources.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.model.App;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

/** A list of games (PPGameItem rows). */
public class PPGameAdapter extends PPCommonAdapter<PPGameItem> {
	private final BitmapDrawable defaultIcon;
	private final int iconSize;

	public PPGameAdapter(Context context) {
		super(context, R.layout.pp_row_common);
		defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game, context.getResources());
		// getDimensionPixelSize converts the dimension to whole device pixels for the square
		// resize.
		iconSize = context.getResources().getDimensionPixelSize(R.dimen.pp_img_app);
	}

	public void add(App app) {
		add(new PPGameItem(app, defaultIcon, iconSize));
	}
}

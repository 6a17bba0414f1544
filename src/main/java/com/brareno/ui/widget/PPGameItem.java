/*
 * Adapts an App to a common row with its title as the only line and its icon loaded from the app's
 * URL.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.model.App;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPUrlImage;

/** A game row: its icon scaled to iconSize pixels and its title. */
public class PPGameItem implements PPCommonBaseItem {
	private final App app;
	private final PPImage icon;

	public PPGameItem(App app, BitmapDrawable defaultIcon, int iconSize) {
		this.app = app;
		// The same drawable serves as both loading and failure icon. The square size makes
		// PPUrlImage resize the downloaded bitmap to iconSize by iconSize.
		this.icon = new PPUrlImage(defaultIcon, defaultIcon, app.getIconUrl()).setCustomImageCoord(new int[] { iconSize, iconSize });
	}

	public App getApp() {
		return app;
	}

	@Override
	public CharSequence getTopString() {
		return app.getAppTitle();
	}

	@Override
	public CharSequence getBottomString(Context ctx) {
		return null;
	}

	@Override
	public PPImage getIcon() {
		return icon;
	}
}

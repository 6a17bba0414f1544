/*
 * Adapts a Friend to a common list row. The nickname is the upper line and the feeling the lower
 * line. The profile image loads from its URL behind the given placeholders.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.model.Friend;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPUrlImage;

/** A friend row: profile image, nickname and feeling. */
public class PPFriendItem implements PPCommonBaseItem {
	protected final Friend frnd;
	/** When the friend last played ("today", "3 days ago", a date), null when unknown. */
	protected final String lastAccessStr;
	private final PPImage icon;

	public PPFriendItem(Friend frnd, BitmapDrawable loadingIcon, BitmapDrawable defaultIcon) {
		this.frnd = frnd;
		this.icon = new PPUrlImage(loadingIcon, defaultIcon, frnd.getProfileImgUrl());
		// Computed once, and only when a login date exists. This class's getBottomString shows the
		// feeling instead, so the text is reachable through the protected field.
		this.lastAccessStr = frnd.getLastLoginDt() == null ? null : Utility.getLastPlayedTxt(frnd.getLastLoginDt());
	}

	public Friend getFrnd() {
		return frnd;
	}

	@Override
	public CharSequence getTopString() {
		return frnd.getNickname();
	}

	@Override
	public CharSequence getBottomString(Context ctx) {
		return frnd.getFeeling();
	}

	@Override
	public PPImage getIcon() {
		return icon;
	}
}

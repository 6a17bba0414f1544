/*
 * Adapts a BasicMember to a common row with only the nickname and the profile image, and no lower
 * line.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.model.BasicMember;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPUrlImage;

/** A member the player can send a friend request to. */
public class PPFriendRequestItem implements PPCommonBaseItem {
	private final BasicMember member;
	private final PPImage icon;
	/**
	 * Package-private flag that PPFriendRequestAdapter sets while this member's request runs. It
	 * lives on the item, not the row view, so rebinding keeps the button disabled.
	 */
	boolean requesting;

	public PPFriendRequestItem(BasicMember member, BitmapDrawable loadingIcon, BitmapDrawable defaultIcon) {
		this.member = member;
		this.icon = new PPUrlImage(loadingIcon, defaultIcon, member.getProfileImgUrl());
	}

	public BasicMember getMember() {
		return member;
	}

	@Override
	public CharSequence getTopString() {
		return member.getNickname();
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

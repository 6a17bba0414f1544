/*
 * Inflates the player-info layout and exposes its image, nickname and feeling views for callers to
 * fill. Each getter looks its view up by id on every call.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.ui.R;

/** A member's profile block: image, nickname and feeling. */
public class PPPlayerInfo extends LinearLayout {

	public PPPlayerInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.pp_widget_player_info, this, true);
	}

	public ImageView getImage() {
		return (ImageView) findViewById(R.id.pp_player_image);
	}

	public TextView getNick() {
		return (TextView) findViewById(R.id.pp_player_nick);
	}

	public TextView getFeeling() {
		return (TextView) findViewById(R.id.pp_player_feeling);
	}

	/** Someone else's profile: no image change, no feeling edit. */
	public void setNonEditable() {
		// Call this after any click listeners are set: setting a listener on an Android view makes
		// it clickable again.
		findViewById(R.id.pp_player_image_btn).setVisibility(View.GONE);
		getImage().setClickable(false);
		getFeeling().setClickable(false);
	}
}

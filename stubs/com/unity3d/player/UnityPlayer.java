/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), so the game shell runs
 * without the native engine. The player is a plain View that shows its state as text; it reads its
 * settings from SharedPreferences and takes the lifecycle, focus, configuration and key calls.
 * UnitySendMessage logs each message and keeps it in MESSAGES, which runs and tests read.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class UnityPlayer extends TextView {

	/** Every message the game has received, as "object.method(arg)". */
	public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());

	private final ContextWrapper mContext;
	private int glesMode;
	private String state = "created";
	private boolean focused;
	private int orientation;
	private String lastKey = "none";

	public UnityPlayer(ContextWrapper context) {
		super(context);
		mContext = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static void UnitySendMessage(String object, String method, String arg) {
		String message = object + "." + method + "(" + arg + ")";
		Log.i("Unity", "UnitySendMessage " + message);
		MESSAGES.add(message);
	}

	public SharedPreferences getSettings() {
		return mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
	}

	public void init(int glesMode, boolean trueColor) {
		this.glesMode = glesMode;
		orientation = mContext.getResources().getConfiguration().orientation;
		state = "running";
		show();
	}

	public View getView() {
		return this;
	}

	public void pause() {
		state = "paused";
		show();
	}

	public void resume() {
		state = "running";
		show();
	}

	public void quit() {
		state = "quit";
		show();
	}

	public void configurationChanged(Configuration c) {
		orientation = c.orientation;
		show();
	}

	public void windowFocusChanged(boolean hasFocus) {
		focused = hasFocus;
		show();
	}

	/** The game takes every key: it reaches the player and counts as handled. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		lastKey = keyCode + " down";
		show();
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		lastKey = keyCode + " up";
		show();
		return true;
	}

	private void show() {
		setText("Unity player (GLES " + glesMode + ")\nstate: " + state + "\nfocus: " + focused
				+ "\norientation: " + (orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait")
				+ "\nlast key: " + lastKey);
	}
}

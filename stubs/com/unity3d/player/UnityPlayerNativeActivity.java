/*
 * Stand-in for the Unity engine's UnityPlayerNativeActivity (a NativeActivity host of the player).
 * Without the native engine it hosts the stand-in UnityPlayer just as UnityPlayerActivity does,
 * with the 16-bit window format the native host uses.
 */
package com.unity3d.player;

import android.graphics.PixelFormat;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGB_565);
	}
}

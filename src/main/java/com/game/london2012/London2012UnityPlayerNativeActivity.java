/*
 * Extends the native Unity player activity so the Back key does nothing, instead of closing it.
 */
package com.game.london2012;

import com.unity3d.player.UnityPlayerNativeActivity;

public class London2012UnityPlayerNativeActivity extends UnityPlayerNativeActivity {
	@Override
	public void onBackPressed(){
		
	}

}

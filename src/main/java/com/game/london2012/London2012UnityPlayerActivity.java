/*
 * Extends the Unity player activity so the Back key does nothing, instead of closing it.
 */
package com.game.london2012;

import com.unity3d.player.UnityPlayerActivity;

public class London2012UnityPlayerActivity extends UnityPlayerActivity{
	@Override
	public void onBackPressed(){
		
	}
}

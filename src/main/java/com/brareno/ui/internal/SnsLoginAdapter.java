/*
 * Gives SnsLoginListener empty defaults. Through UIHelper.openSnsPost, its empty post text becomes
 * an empty CONTENT extra.
 */
package com.brareno.ui.internal;

/**
 * SnsLoginListener that does nothing on moves and offers an empty post.
 */
public class SnsLoginAdapter implements SnsLoginListener {

	@Override
	public void onMoveToFindScreen() {
	}

	@Override
	public void onMoveToPostScreen() {
	}

	@Override
	public String getSnsPostContent() {
		return "";
	}
}

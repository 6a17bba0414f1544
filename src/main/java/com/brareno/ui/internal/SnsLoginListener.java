/*
 * openSnsPost calls onMoveToPostScreen and then getSnsPostContent; openSnsFriend calls only
 * onMoveToFindScreen.
 */
package com.brareno.ui.internal;

/**
 * Told by UIHelper when an SNS screen is about to open, and asked for the text an SNS post starts
 * with.
 */
public interface SnsLoginListener {

	void onMoveToFindScreen();

	void onMoveToPostScreen();

	String getSnsPostContent();
}

/*
 * The Y/N flag the server sends, with getBoolean turning a possibly null flag into a boolean.
 */
package com.brareno.core.model;

public enum YN {
	Y, N;

	/** Null counts as N. */
	public static boolean getBoolean(YN yn) {
		return yn == Y;
	}
}

/*
 * The three banner kinds a game can switch on; the constants carry no data of their own.
 */
package com.brareno.core.model;

/** Kinds of notification banner a game can turn on. */
public enum ToastBannerType {
	Sns, Score, Achievement;
}

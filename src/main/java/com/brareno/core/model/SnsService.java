/*
 * The fixed set of connectable SNS services; renaming a constant changes the sns_cd value that is
 * sent.
 */
package com.brareno.core.model;

/** The SNS services a member can connect; the name travels as the service code (sns_cd). */
public enum SnsService {
	FB, TWT, KAIXIN, WEIBO;
}

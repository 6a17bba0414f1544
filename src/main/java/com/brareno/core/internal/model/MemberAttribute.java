/*
 * Names the three kinds of input that MemberValidator.isValidMemberAttrFormat switches on.
 */
package com.brareno.core.internal.model;

/** Member fields a user types in and MemberValidator checks. */
public enum MemberAttribute {
	EMAIL, PASSWORD, NICKNAME;
}

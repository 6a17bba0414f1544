/*
 * Answers whether a typed value fits its attribute's format, using two precompiled patterns and
 * plain length checks.
 */
package com.brareno.core.internal.model;

import java.util.regex.Pattern;

/**
 * Format rules for what a user types in at sign-up and login:
 * e-mail: local@domain.tld, at most 64 characters, no spaces;
 * password: 6 to 16 characters, printable ASCII without spaces;
 * nickname: 2 to 12 characters, not starting or ending with a space.
 * Null is never valid.
 */
public class MemberValidator {
	private static final int PASSWORD_MIN = 6;
	private static final int PASSWORD_MAX = 16;
	private static final int NICKNAME_MIN = 2;
	private static final int NICKNAME_MAX = 12;

	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	/**
	 * The length bounds come from the constants, so the five-character "abc12" fails.
	 */
	private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7e]{" + PASSWORD_MIN + "," + PASSWORD_MAX + "}");

	public static boolean isValidMemberAttrFormat(MemberAttribute attr, String value) {
		if (value == null) {
			return false;
		}
		switch (attr) {
		case EMAIL:
			return value.length() <= 64 && EMAIL.matcher(value).matches();
		case PASSWORD:
			return PASSWORD.matcher(value).matches();
		case NICKNAME:
			// Trimming changes the length only when there is whitespace at either end: " ab" has
			// length 3, trims to length 2, and fails.
			return value.length() >= NICKNAME_MIN && value.length() <= NICKNAME_MAX && value.trim().length() == value.length();
		default:
			return false;
		}
	}
}

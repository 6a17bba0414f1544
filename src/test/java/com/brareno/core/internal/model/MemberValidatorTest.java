/*
 * Pins the rules of isValidMemberAttrFormat with boundary cases. Email needs a local part, an @
 * and a dotted domain, with no spaces, and null fails. Passwords take 6 to 16 characters without
 * spaces. Nicknames take 2 to 12 characters and reject a leading space.
 */
package com.brareno.core.internal.model;

import static com.brareno.core.internal.model.MemberAttribute.EMAIL;
import static com.brareno.core.internal.model.MemberAttribute.NICKNAME;
import static com.brareno.core.internal.model.MemberAttribute.PASSWORD;
import static com.brareno.core.internal.model.MemberValidator.isValidMemberAttrFormat;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MemberValidatorTest {
	@Test
	public void email() {
		// Dots and a plus sign in the local part, and a subdomain, are accepted.
		assertTrue(isValidMemberAttrFormat(EMAIL, "ann.lee+pp@mail.example.com"));
		assertFalse(isValidMemberAttrFormat(EMAIL, "ann.lee@example"));
		assertFalse(isValidMemberAttrFormat(EMAIL, "ann lee@example.com"));
		assertFalse(isValidMemberAttrFormat(EMAIL, "@example.com"));
		assertFalse(isValidMemberAttrFormat(EMAIL, null));
	}

	@Test
	public void passwordIsSixToSixteenVisibleCharacters() {
		// 6 and 16 characters pass while 5 and 17 fail, fixing both bounds.
		assertTrue(isValidMemberAttrFormat(PASSWORD, "abc12!"));
		assertTrue(isValidMemberAttrFormat(PASSWORD, "abcdefgh12345678"));
		assertFalse(isValidMemberAttrFormat(PASSWORD, "abc12"));
		assertFalse(isValidMemberAttrFormat(PASSWORD, "abcdefgh123456789"));
		assertFalse(isValidMemberAttrFormat(PASSWORD, "abc 123"));
	}

	@Test
	public void nicknameIsTwoToTwelveCharactersWithoutOuterSpaces() {
		assertTrue(isValidMemberAttrFormat(NICKNAME, "Jo"));
		// Inner spaces are allowed; this value is exactly 12 characters, and the next one adds a
		// 13th.
		assertTrue(isValidMemberAttrFormat(NICKNAME, "Runner One 1"));
		assertFalse(isValidMemberAttrFormat(NICKNAME, "J"));
		assertFalse(isValidMemberAttrFormat(NICKNAME, "Runner One 12"));
		assertFalse(isValidMemberAttrFormat(NICKNAME, " Jo"));
	}
}

/*
 * Checks that fromCode resolves known server codes to their constants and returns UNKNOWN for
 * codes no constant uses. It also checks that no two constants share a code, so the lookup
 * round-trips for every value.
 */
package com.brareno.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class ErrorCodeTest {
	@Test
	public void serverCodesMapToTheirConstantAndUnknownCodesToUnknown() {
		assertEquals(ErrorCode.API_ERR_EXCEED_PAY_AMOUNT_APP, ErrorCode.fromCode(2004));
		assertEquals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE, ErrorCode.fromCode(1003));
		assertEquals(ErrorCode.UNKNOWN, ErrorCode.fromCode(0));
		assertEquals(ErrorCode.UNKNOWN, ErrorCode.fromCode(4242));
		Set<Integer> codes = new HashSet<Integer>();
		for (ErrorCode c : ErrorCode.values()) {
			// Set.add returns false on a repeat, and the failure message then names the duplicated
			// code.
			assertEquals("code " + c.code + " taken twice", true, codes.add(c.code));
			assertEquals(c, ErrorCode.fromCode(c.code));
		}
	}
}

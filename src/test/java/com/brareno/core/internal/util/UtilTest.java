/*
 * Checks that Util.newMap keeps keys in argument order, allows null values and rejects an odd
 * argument count. Also checks that the edition tests match an app id against the id configured for
 * the given server only.
 */
package com.brareno.core.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brareno.core.PPConfig.ApiServer;

import org.junit.Test;

import java.util.ArrayList;

public class UtilTest {
	@Test
	public void newMapKeepsPairsInOrderAndRejectsAKeyWithoutValue() {
		assertEquals(new ArrayList<String>(java.util.Arrays.asList("b", "a")),
				new ArrayList<String>(Util.newMap("b", 1, "a", null).keySet()));
		try {
			Util.newMap("a", 1, "b");
			// Reached only if newMap accepts the odd count without throwing.
			throw new AssertionError("odd count accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void editionsAreMatchedPerServer() {
		assertTrue(Util.isOlympicEdition(ApiServer.REAL, ApiServer.REAL.olympicAppId));
		assertFalse(Util.isOlympicEdition(ApiServer.QA, ApiServer.REAL.olympicAppId));
		assertFalse(Util.isTapSonic(ApiServer.REAL, ApiServer.REAL.olympicAppId));
		assertTrue(Util.isTapSonic(ApiServer.QA, ApiServer.QA.tapSonicAppId));
	}
}

/*
 * Checks that Config reads its game settings, its allowed IP networks and its banned names from
 * the test configuration, each after its matching init call.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ConfigTest {

	@Test
	public void gameConfigIsRead() {
		Config.initGameConfig();
		assertEquals(1, Config.serverId);
		// A list key with no index covers every entry, so the name count is 2; an index such as
		// pay(0) narrows it to one entry, and pay(1) picks the second.
		assertEquals(Arrays.asList("small", "large"), Config.getDynamicConfigList("selfPay.pay.name"));
		assertEquals(2, Config.getDynamicNoteSize("selfPay.pay.name"));
		assertEquals(1, Config.getDynamicNoteSize("selfPay.pay(0).name"));
		assertEquals(50, Config.getDynamicConfigInt("selfPay.pay(1).money"));
		// A key that is not configured gives the empty string, not null.
		assertEquals("", Config.getStaticConfig("missing"));
	}

	@Test
	public void ipListHoldsTheNetworksOfItsAddresses() {
		Config.initIp();
		// Addresses are checked by their first three parts.
		assertTrue(Config.checkIp("127.0.0"));
		assertFalse(Config.checkIp("10.0.0"));
	}

	@Test
	public void badNamesAreFoundInsideNames() {
		Config.initBadName();
		// The banned word is found inside a longer name and returned; a name containing no banned
		// word gives null.
		assertEquals("admin", Config.checkName("theadmin1"));
		assertNull(Config.checkName("hero"));
	}
}

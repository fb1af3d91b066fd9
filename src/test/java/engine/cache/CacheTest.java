/*
 * Exercises one named cache from Config.getCache: put, get, update, key lookup by pattern, remove
 * and clear.
 */
package engine.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import engine.Config;

import java.util.Collections;

import org.junit.Test;

public class CacheTest {

	@Test
	public void namedCacheKeepsUpdatesAndFindsKeysByPattern() {
		Cache cache = Config.getCache("cacheTest");
		cache.put("hero1", "Ann");
		cache.put("item1", "sword");
		assertEquals("Ann", cache.get("hero1"));
		cache.update("hero1", "Bob");
		// The pattern matches only hero1, and the map holds the updated value.
		assertEquals(Collections.singletonMap("hero1", "Bob"), cache.getKeys("hero.*"));
		assertEquals(2, cache.getKeys().size());
		cache.remove("hero1");
		assertNull(cache.get("hero1"));
		// A second getCache with the same name sees the entries written through the first.
		assertEquals("sword", Config.getCache("cacheTest").get("item1"));
		cache.clear();
		assertTrue(Config.getCache("cacheTest").getKeys().isEmpty());
	}
}

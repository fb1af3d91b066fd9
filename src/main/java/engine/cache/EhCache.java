/*
 * Wraps one ehcache cache behind the engine's Cache interface: writes wrap each pair in an
 * Element, reads unwrap it, and getKeys filters the cache's keys by regular expressions.
 */
package engine.cache;

import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

/**
 * A Cache over one ehcache cache.
 */
public class EhCache implements Cache {
	private final Ehcache cache;

	EhCache(Ehcache cache) {
		this.cache = cache;
	}

	@Override
	public Object get(Object key) throws CacheException {
		Element e = cache.get(key);
		// Null when the key is absent, with no separate flag for a stored null.
		return e == null ? null : e.getObjectValue();
	}

	@Override
	public void put(Object key, Object value) throws CacheException {
		cache.put(new Element(key, value));
	}

	@Override
	public void update(Object key, Object value) throws CacheException {
		// Same as put, which replaces any element already under the key.
		put(key, value);
	}

	@Override
	public void remove(Object key) throws CacheException {
		cache.remove(key);
	}

	@Override
	public void clear() throws CacheException {
		cache.removeAll();
	}

	@Override
	public void destroy() throws CacheException {
		// Removes the whole named cache from its CacheManager, not only its entries.
		cache.getCacheManager().removeCache(cache.getName());
	}

	/**
	 * The entries whose keys match any of the patterns, all entries when none is given.
	 */
	@Override
	public Map<String, Object> getKeys(String... pattern) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Object key : cache.getKeys()) {
			String k = String.valueOf(key);
			// Starts true only when no pattern is given, so every key then matches and the loop
			// body never runs.
			boolean match = pattern.length == 0;
			for (int i = 0; i < pattern.length && !match; i++) {
				// String.matches needs the whole key to match: "user.*" matches "user1", but "1"
				// does not match it; the loop stops at the first hit.
				match = k.matches(pattern[i]);
			}
			if (match) {
				map.put(k, get(key));
			}
		}
		return map;
	}
}

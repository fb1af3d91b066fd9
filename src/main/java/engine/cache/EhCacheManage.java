/*
 * Keeps every named ehcache under one CacheManager, making a cache on first use.
 */
package engine.cache;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;

/**
 * Each user's cached rows, in one ehcache per table name, made on first use.
 */
public class EhCacheManage {
	/**
	 * New caches take this default configuration, holding up to 10000 elements in memory.
	 */
	private static final Configuration config = new Configuration()
			.defaultCache(new CacheConfiguration("default", 10000));

	static CacheManager manager() {
		// CacheManager.create returns one shared manager, so this config only counts when the
		// manager is first made.
		return CacheManager.create(config);
	}

	static Ehcache cache(String cacheName) {
		// Builds the named cache from the default configuration if it does not exist yet, else
		// returns it.
		return manager().addCacheIfAbsent(cacheName);
	}

	public static Object getObjectCached(String cacheName, String key) {
		Element e = cache(cacheName).get(key);
		return e == null ? null : e.getObjectValue();
	}

	public static void setObjectCached(String cacheName, String key, Object value) {
		cache(cacheName).put(new Element(key, value));
	}

	public static void evictObjectCached(String cacheName, String key) {
		cache(cacheName).remove(key);
	}
}

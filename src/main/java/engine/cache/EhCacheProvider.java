package engine.cache;

/**
 * The named caches of Config.getCache, sharing one CacheManager with EhCacheManage.
 */
public class EhCacheProvider implements CacheProvider {

	@Override
	public Cache buildCache(String name) throws CacheException {
		try {
			return new EhCache(EhCacheManage.cache(name));
		} catch (net.sf.ehcache.CacheException e) {
			throw new CacheException(e);
		}
	}

	@Override
	public void start() throws CacheException {
		EhCacheManage.manager();
	}

	@Override
	public void stop() {
		EhCacheManage.manager().shutdown();
	}
}

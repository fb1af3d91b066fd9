/*
 * Factory for named caches, with start and stop hooks for its lifecycle.
 */
package engine.cache;

public interface CacheProvider {
	
	public abstract Cache buildCache(String name) throws CacheException;

	
	public abstract void start() throws CacheException;

	public abstract void stop();
}

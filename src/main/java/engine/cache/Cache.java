/*
 * Contract for the named key-value caches that Config.getCache hands out; each operation may fail
 * with CacheException, and getKeys returns a map for the given patterns.
 */
package engine.cache;

import java.util.Map;

public interface Cache {
	
	public abstract Object get(Object key) throws CacheException;
	
	public abstract void put(Object key, Object value) throws CacheException;
	
	public abstract void update(Object key, Object value) throws CacheException;
	
	public abstract void remove(Object key) throws CacheException;
	
	public abstract void clear() throws CacheException;
	
	
	public abstract void destroy() throws CacheException;
	
	
	public abstract Map<String,Object> getKeys(String...pattern);
}

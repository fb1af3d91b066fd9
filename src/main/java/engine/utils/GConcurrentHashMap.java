package engine.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The thread-safe map that the engine holds.
 */
public class GConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {
	private static final long serialVersionUID = 1L;
}

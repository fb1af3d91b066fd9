package engine.cache;

/**
 * What the Cache and CacheProvider methods throw.
 */
public class CacheException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CacheException(Throwable cause) {
		super(cause);
	}
}

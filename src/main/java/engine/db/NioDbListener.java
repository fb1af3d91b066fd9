/*
 * Callback that receives an AbstractDTO, registered through NioDB's update, insert or addListen
 * methods.
 */
package engine.db;

public interface NioDbListener {
	/**
	 * 这个里面不要做比较耗时的操作
	 */
	void run(AbstractDTO bean);
}

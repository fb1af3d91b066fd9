/*
 * Task for DBFlushTimer, whose delay gives the seconds between runs.
 */
package engine.db;

public interface IFlushTimer extends Runnable {
	
	public int delay();
	
	
}

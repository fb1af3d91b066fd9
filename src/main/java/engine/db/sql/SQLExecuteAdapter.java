/*
 * Collects pending DataFlush writes in a lock-free queue that callers fill without blocking. The
 * first use of the class starts one SQLWorker thread that drains it.
 */
package engine.db.sql;

import engine.db.DataFlush;

import java.util.concurrent.ConcurrentLinkedQueue;

public class SQLExecuteAdapter {

	private static ConcurrentLinkedQueue<DataFlush> queue = new ConcurrentLinkedQueue<DataFlush>();
	static {
		new SQLWorker().start();
	}

	public static void exec(DataFlush data) {
		queue.offer(data);
	}

	public static ConcurrentLinkedQueue<DataFlush> getQueue() {
		return queue;
	}

	public static int size() {
		return queue.size();
	}

	public static void main(String args[]) {
	}
}

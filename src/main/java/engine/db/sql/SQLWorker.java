/*
 * Runs as a background thread that writes queued DataFlush items to the database through one
 * connection from the data source. It builds an UPDATE or INSERT for each item and runs it as a
 * prepared statement. run loops on go forever, and go reopens the connection when it is missing or
 * idle past the timeout. An item whose execution hit a broken connection is put back on the queue.
 * After every other attempt the shared StringBuilder is cleared and the item released.
 */
package engine.db.sql;

import com.mysql.jdbc.exceptions.jdbc4.CommunicationsException;
import com.mysql.jdbc.exceptions.jdbc4.MySQLNonTransientConnectionException;

import engine.Config;
import engine.db.DataFlush;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.sql.DataSource;

class SQLWorker extends Thread {
	private static DataSource ds = Config.getDataSource(0);
	StringBuilder sb = null;
	String str = null;
	private long lastTime = 0;
	/**
	 * Ten minutes in milliseconds (600000). lastTime is refreshed by each successful update, so a
	 * connection idle this long is closed and reopened before the next use.
	 */
	private int timeout = 1000 * 60 * 10;
	Connection conn = null;

	@Override
	public void run() {
		sb = new StringBuilder();
		lastTime = System.currentTimeMillis();
		ConcurrentLinkedQueue<DataFlush> queue = SQLExecuteAdapter.getQueue();
		try {
			conn = ds.getConnection();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		while (true) {
			go(queue);
		}
	}

	public void go(ConcurrentLinkedQueue<DataFlush> queue) {
		try {
			long now = System.currentTimeMillis();
			// If reopening fails, conn stays null, the drain loop below is skipped, and the next
			// pass retries after the one-second sleep.
			if (conn == null || now - lastTime > timeout) {
				if (conn != null) {
					conn.close();
					conn = null;
				}
				try {
					conn = ds.getConnection();
					lastTime = now;
				} catch (SQLException e) {
					sleep(1000);
				}
			}
			DataFlush data = null;
			try {
				// Drains until the queue is empty, all on this one thread, so statements run in
				// queue order.
				while (conn != null && (data = queue.poll()) != null) {
					exec(data);
				}
			} catch (MySQLNonTransientConnectionException | CommunicationsException e) {
				// The failed item goes back at the tail, so it may run after items queued later.
				// Clearing conn forces a reconnect on the next pass.
				queue.add(data);
				conn = null;
				sleep(1000);
			}
			try {
				// A short pause keeps an empty queue from spinning the CPU.
				sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			// Any other exception is only printed, so the endless loop in run keeps going.
			e.printStackTrace();
		}
	}

	private int executedCount = 0;

	/**
	 * A flush with no column names only runs its listener. Otherwise one column goes to fill_one
	 * and several to fill_more. The listener runs only after executeUpdate returns.
	 */
	public void exec(DataFlush data) throws MySQLNonTransientConnectionException, CommunicationsException {
		PreparedStatement ps = null;
		boolean broken = false;
		try {
			if (data.readColName() == null) {
				// a flush without columns only carries a listener
				data.getListener().run(data.data);
				return;
			}
			if (data.readColName().length == 1) {
				ps = fill_one(ps, data);
			} else {
				ps = fill_more(ps, data);
			}
			executedCount++;
			ps.executeUpdate();
			if (data.getListener() != null) {
				data.getListener().run(data.data);
			}
			lastTime = System.currentTimeMillis();
		} catch (MySQLNonTransientConnectionException | CommunicationsException e) {
			System.out.println("error " + " conn is break " + e.getMessage());
			broken = true;
			throw e;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// sb is shared by every statement on this worker, so it must be emptied before the
			// next fill appends to it.
			sb.setLength(0);
			str = null;
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
				ps = null;
			}
			if (!broken) {
				data.release();
			}
		}
	}

	/**
	 * Update builds "update T set c=? where k = ?" and binds data, then key. Insert builds "insert
	 * into T(k,c) VALUES (?,?)" and binds key, then data. Other action codes return the passed-in
	 * ps unchanged.
	 */
	private PreparedStatement fill_one(PreparedStatement ps, DataFlush data) throws SQLException {
		if (data.getAct() == DataFlush._updateCode) {
			sb.append("update ").append(data.readTableName());
			sb.append(" set ").append(data.readColName()[0]).append("=? where ");
			sb.append(data.readKeyName()).append(" = ?");
			str = sb.toString();
			ps = conn.prepareStatement(str);
			ps.setObject(1, data.readData());
			ps.setObject(2, data.readKeyValue());
		} else if (data.getAct() == DataFlush._insertCode) {
			sb.append("insert into ").append(data.readTableName());
			sb.append('(').append(data.readKeyName()).append(',').append(data.readColName()[0]);
			sb.append(") VALUES (?,?)");
			str = sb.toString();
			ps = conn.prepareStatement(str);
			ps.setObject(1, data.readKeyValue());
			ps.setObject(2, data.readData());
		}
		return ps;
	}

	/**
	 * For table t, key id and columns [a, b], update is "update t set a=?,b=? where id = ?" with
	 * columns bound at 1..2 and the key at 3. Insert is "insert into t(id,a,b) VALUES (?,?,?)"
	 * with the key at 1 and columns from 2.
	 */
	private PreparedStatement fill_more(PreparedStatement ps, DataFlush data) throws SQLException {
		if (data.getAct() == DataFlush._updateCode) {
			sb.append("update ").append(data.readTableName());
			sb.append(" set ");
			String[] cols = data.readColName();
			for (String s : cols) {
				sb.append(s).append("=?,");
			}
			// Drops the trailing comma left by the loop.
			sb.setLength(sb.length() - 1);
			sb.append(" where ");
			sb.append(data.readKeyName()).append(" = ?");
			str = sb.toString();
			ps = conn.prepareStatement(str);
			for (int i = 0; i < cols.length; i++) {
				ps.setObject(i + 1, data.readData(cols[i]));
			}
			ps.setObject(cols.length + 1, data.readKeyValue());
		} else if (data.getAct() == DataFlush._insertCode) {
			sb.append("insert into ").append(data.readTableName());
			sb.append('(').append(data.readKeyName()).append(',');
			String[] cols = data.readColName();
			for (String s : cols) {
				sb.append(s).append(',');
			}
			sb.setLength(sb.length() - 1);
			sb.append(") VALUES (?,");
			for (int i = 0; i < cols.length; i++) {
				sb.append("?,");
			}
			sb.setLength(sb.length() - 1);
			sb.append(")");
			str = sb.toString();
			ps = conn.prepareStatement(str);
			ps.setObject(1, data.readKeyValue());
			for (int i = 0; i < cols.length; i++) {
				ps.setObject(i + 2, data.readData(cols[i]));
			}
		}
		return ps;
	}
}

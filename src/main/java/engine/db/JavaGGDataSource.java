/*
 * A minimal MySQL DataSource that keeps returned connections in a lock-free queue for reuse.
 * getConnection takes a queued connection when one is there and otherwise opens a new one through
 * the MySQL driver. Callers hand connections back with offerConnection instead of closing them. If
 * more than thirty minutes pass between checkouts, every queued connection is closed first. The
 * checkout timestamp is static, so every instance shares it. Config fills jdbcUrl, user and
 * password through the bean setters.
 */
package engine.db;

import com.mysql.jdbc.Driver;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class JavaGGDataSource implements DataSource{
	public ConcurrentLinkedQueue<Connection> connQueue = new ConcurrentLinkedQueue<Connection>();
	
	
	public void closeAllConnection(){
		Connection conn;
		// Drains only the queue; connections currently checked out are not tracked and stay open.
		while ((conn = connQueue.poll()) != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void offerConnection(Connection conn){
		try {
			// Closed connections are dropped rather than queued, so the queue holds only
			// connections that were open when returned.
			if (conn != null && !conn.isClosed()) {
				connQueue.offer(conn);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	protected static Driver mysqlDriver = null;

	static {
		try {
			// The driver is instantiated directly and used through connect, so it need not be
			// looked up via DriverManager.
			mysqlDriver = (Driver) Class.forName(
					"com.mysql.jdbc.Driver").newInstance();
		} catch (Exception e) {
			throw new RuntimeException(
					"Can not load Driver class com.mysql.jdbc.Driver");
		}
		lastCheckout = new AtomicLong(System.currentTimeMillis());
	}

	String jdbcUrl = null;
	String user = null;
	String password = null;
	
	private volatile int connectCount = 0;
	
	public static   AtomicLong lastCheckout;
	/**
	 * 30 minutes in milliseconds: 30*60*1000 = 1,800,000.
	 */
	public final static  int timeout = 30*60*1000;
	public java.sql.Connection getConnection() throws SQLException {
		Connection conn = connQueue.poll();
		long now = System.currentTimeMillis();
		long lt = lastCheckout.get();
		// Example: with the last checkout at 0 and a call at 1,800,001 ms, the polled connection
		// and the rest of the queue are closed, and a new connection is opened below.
		if (now - lt > timeout) {
			System.out.println(conn +" close " );
			if (null != conn) {
				conn.close();
			}
			while ((conn = connQueue.poll()) != null) {
				System.out.println(conn +" close " );
				conn.close();
			}
		}
		lastCheckout.getAndSet(System.currentTimeMillis());
		// Also covers the idle case above, where conn was just closed.
		if (null == conn || conn.isClosed()){
			// Logs a running count of connections opened by this instance, with the URL.
			System.out.println((++connectCount)+":"+jdbcUrl);
			Properties info = new Properties();
			info.put("user", user);
			info.put("password", password);
			conn = mysqlDriver.connect(jdbcUrl, info);
		}
		return conn;
	}

	/**
	 * Same reuse and idle rule, but new connections use the given credentials; a queued connection
	 * is returned whichever user opened it.
	 */
	public java.sql.Connection getConnection(String username, String password)
			throws SQLException {
			Connection conn = connQueue.poll();
			long now = System.currentTimeMillis();
			long lt = lastCheckout.get();
			if (now - lt > timeout) {
				System.out.println(conn + " close ");
				if (conn != null) {
					conn.close();
				}
				while ((conn = connQueue.poll()) != null) {
					System.out.println(conn +" close " );
					conn.close();
				}
				lastCheckout.getAndSet(System.currentTimeMillis());
			}
			if (null == conn) {
				System.out.println(++connectCount);
				Properties info = new Properties();
				info.put("user", username);
				info.put("password", password);
				return mysqlDriver.connect(jdbcUrl, info);
			}
			lastCheckout.getAndSet(System.currentTimeMillis());
			return conn;
	}

	public PrintWriter getLogWriter() throws SQLException {
		return null;
	}

	public int getLoginTimeout() throws SQLException {
		return 0;
	}

	public void setLogWriter(PrintWriter out) throws SQLException {}

	public void setLoginTimeout(int seconds) throws SQLException {

	}

	/**
	 * Both wrapper methods always throw, so callers cannot unwrap this source.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new SQLException("no Implemented isWrapperFor method");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("no Implemented unwrap method");
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return null;
	}

}

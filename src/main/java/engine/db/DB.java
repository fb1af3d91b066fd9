/*
 * Builds two _DbBase2 instances on data source 0 when the class loads. db is cached when the
 * dbcache property is true; dbNoCache is never cached, and AbstractBeanDTO uses it for its reads
 * and inserts. Both share one QueryRunner.
 */
package engine.db;

import engine.Config;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;

public class DB extends _DbBase2{
	
	private static QueryRunner runner = null;
	private static DataSource ds;
	
	public static  _DbBase2 db = null;
	
	public static  _DbBase2 dbNoCache = null;
	
	private static final int  dbName = 0;
	static {
		ds = Config.getDataSource(dbName);
		runner = new QueryRunner(ds);
		db = new DB(Boolean.valueOf(Config.getResKey("dbcache")));
		db.setRunner();
		
		dbNoCache = new DB(false);
		dbNoCache.setRunner();
	}
	private DB(boolean encache) {
		super(encache);
	}
	
	protected Connection getConnection() throws SQLException {
		return ds.getConnection();
	}

	@Override
	protected void setRunner() {
		super.runner = runner;
	}
	
}

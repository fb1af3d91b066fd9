/*
 * Holds the single _CBase instance bound to data source 0, created when the class loads.
 */
package engine.db;

import engine.Config;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;

public class CDB extends _CBase{
	
	private static QueryRunner runner = null;
	private static DataSource ds;
	
	public static _CBase cdb = null;
	private static final int  dbName = 0;
	static {
		ds = Config.getDataSource(dbName);
		runner = new QueryRunner(ds);
		// Boolean.valueOf gives false for a missing dbcache value or any value other than true,
		// ignoring case.
		cdb = new CDB(Boolean.valueOf(Config.getResKey("dbcache")));
		cdb.setRunner();
	}
	private CDB(boolean encache) {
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

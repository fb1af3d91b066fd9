/*
 * Runs SQL through a dbutils QueryRunner with no cache step; subclasses supply the connection and
 * set the runner.
 */
package engine.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapHandler;

public abstract class _DbBase2 {
  private static final MapHandler _g_mapHandler = new MapHandler();
  private boolean _enableCache = false;
  /**
   * Null until a subclass sets it in setRunner, which must happen before either query method runs.
   */
  protected QueryRunner runner = null;
  protected abstract Connection getConnection() throws SQLException ;
  protected abstract void setRunner();

  public _DbBase2(boolean enableCache) {
    this._enableCache = enableCache;
  }

  /**
   * @return the first row, column to value, or null when there is no row
   */
  public Map<String,Object> readNoCacheMap(String sql, Object... params) throws SQLException {
    // With no Connection argument, QueryRunner takes connections from its own DataSource.
    return runner.query(sql, _g_mapHandler, params);
  }

  public int runInsertOrUpdateSQLNoCache(String sql, Object... params) throws SQLException {
    // Returns the number of rows changed.
    return runner.update(sql, params);
  }
}

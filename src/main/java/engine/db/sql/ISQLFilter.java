/*
 * Contract for running SQL-like select, update, delete, insert and count operations against an
 * in-memory list of Pojo beans, with positional values.
 */
package engine.db.sql;

import engine.db.Pojo;

import java.util.List;

public interface ISQLFilter {
	public <T extends Pojo> List<T> filter(String sql, List<T> srcList, Object[] values);

	public <T extends Pojo> int update(String sql, List<T> srcList, Object[] values);

	public <T extends Pojo> int delete(String sql, List<T> srcList, Object[] values);

	public <T extends Pojo> int insert(Pojo pojo, List<T> srcList);

	public <T extends Pojo> int stats(String sql, List<T> srcList, Object[] values);
}

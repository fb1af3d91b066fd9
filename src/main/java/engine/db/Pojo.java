package engine.db;

import java.util.Map;

/**
 * The base of a row of a cached per-user table (CDB). Rows are loaded as beans.
 */
public abstract class Pojo {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return column to value, for INSERT and UPDATE
	 */
	public abstract Map<String, Object> listInsertableFields();

	/**
	 * @return the owner's uuid, the cache key
	 */
	public abstract String readUuidKey();

	/**
	 * The row's own test for querySelf and stats.
	 * @return 1 when the row matches
	 */
	public abstract int filter(String sql, Object[] values);

	// table name is the class simple name without its 4-character suffix
	public String tableName() {
		String tn = getClass().getSimpleName();
		return tn.substring(0, tn.length() - 4);
	}
}

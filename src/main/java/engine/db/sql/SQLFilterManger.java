/*
 * Maps each Type constant to the shared instance of its filter class; an unmatched value throws
 * RuntimeException.
 */
package engine.db.sql;

public class SQLFilterManger {
	public static enum Type {
		key, simple, common, one, self
	}

	public static ISQLFilter createSQLFilter(Type type) {
		switch (type) {
		case key:
			return KeySQLFilter.getInstance();
		case simple:
			return SimpleSQLFilter.getInstance();
		case common:
			return CommonSQLFilter.getInstance();
		case one:
			return OneSQLFilter.getInstance();
		case self:
			return SelfSQLFilter.getInstance();
		}
		throw new RuntimeException("no sql filter");
	}
}

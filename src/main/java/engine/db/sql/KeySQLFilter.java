/*
 * Treats a statement as a primary-key operation. Matching ignores the SQL text and compares each
 * bean's id with one Integer value. At most one bean is selected, updated or removed.
 */
package engine.db.sql;

import engine.db.Pojo;

import java.util.ArrayList;
import java.util.List;

public class KeySQLFilter extends AbstractSQLFilter {
	private KeySQLFilter() {
	}

	static KeySQLFilter filter = new KeySQLFilter();

	public static KeySQLFilter getInstance() {
		return filter;
	}

	/**
	 * values[0] must be an Integer; the search returns on the first bean with that id.
	 */
	@Override
	public <T extends Pojo> List<T> filter(String sql, List<T> srcList, Object[] values) {
		List<T> retList = new ArrayList<T>();
		if (srcList == null || srcList.size() == 0) {
			return retList;
		}
		int len = srcList.size();
		for (int i = 0; i < len; i++) {
			T bean = srcList.get(i);
			if (bean.getId() == ((Integer) values[0]).intValue()) {
				retList.add(bean);
				return retList;
			}
		}
		return retList;
	}

	/**
	 * The key is the last entry of values. The leading entries fill, in order, the fields at every
	 * third token of the parsed field list. Returns 1 only if the key was found.
	 */
	@Override
	public <T extends Pojo> int update(String sql, List<T> srcList, Object[] values) {
		if (srcList == null || srcList.size() == 0) {
			return 0;
		}
		List<T> rl = filter(sql, srcList, new Object[] { values[values.length - 1] });
		if (rl.size() == 0)
			return 0;
		T target = rl.get(0);
		SqlParser parser = getSqlParser(sql);
		List<String> fields = parser.getFields();
		int len = fields.size();
		int index = 0;
		for (int i = 0; i < len; i += 3) {
			setMethodValue(target, fields.get(i), values[index]);
			index++;
		}
		return 1;
	}

	/**
	 * Only the first bean with the id is removed; returning right after remove avoids stepping
	 * over shifted indexes.
	 */
	@Override
	public <T extends Pojo> int delete(String sql, List<T> srcList, Object[] values) {
		if (srcList == null || srcList.size() == 0) {
			return 0;
		}
		int len = srcList.size();
		for (int i = 0; i < len; i++) {
			T bean = srcList.get(i);
			if (bean.getId() == ((Integer) values[0]).intValue()) {
				srcList.remove(i);
				return 1;
			}
		}
		return 0;
	}
}

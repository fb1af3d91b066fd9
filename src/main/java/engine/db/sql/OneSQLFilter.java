/*
 * Matches on a single condition, using only the first field and operator of the parsed conditions
 * against one positional value. Every operation stops at the first matching bean, so at most one
 * bean is selected, updated or removed.
 */
package engine.db.sql;

import engine.db.Pojo;

import java.util.ArrayList;
import java.util.List;

public class OneSQLFilter extends AbstractSQLFilter {
	private OneSQLFilter() {
	}

	static OneSQLFilter filter = new OneSQLFilter();

	public static OneSQLFilter getInstance() {
		return filter;
	}

	/**
	 * The operand written in the SQL is not read; values[0] is the comparand. E.g. conditions
	 * [name, =, ?] with values ["bob"] return the first bean whose name reads as "bob".
	 */
	@Override
	public <T extends Pojo> List<T> filter(String sql, List<T> srcList, Object[] values) {
		List<T> retList = new ArrayList<T>();
		if (srcList == null || srcList.size() == 0) {
			return retList;
		}
		SqlParser parser = getSqlParser(sql);
		int len = srcList.size();
		Object v = null;
		List<String> condition = parser.getConditions();
		String condi = condition.get(0);
		for (int i = 0; i < len; i++) {
			T bean = srcList.get(i);
			v = getMethodValue(bean, condi);
			if (ExpressionsParser.operation(v, condition.get(1), values[0])) {
				retList.add(bean);
				return retList;
			}
		}
		return retList;
	}

	/**
	 * The where value is the last entry of values. The leading entries fill the set fields at
	 * token positions 0, 3, 6 and so on.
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
	 * Removes the first matching bean and returns 1, or returns 0 when none matches.
	 */
	@Override
	public <T extends Pojo> int delete(String sql, List<T> srcList, Object[] values) {
		if (srcList == null || srcList.size() == 0) {
			return 0;
		}
		SqlParser parser = getSqlParser(sql);
		int len = srcList.size();
		Object v = null;
		List<String> condition = parser.getConditions();
		String condi = condition.get(0);
		for (int i = 0; i < len; i++) {
			T bean = srcList.get(i);
			v = getMethodValue(bean, condi);
			if (ExpressionsParser.operation(v, condition.get(1), values[0])) {
				srcList.remove(i);
				return 1;
			}
		}
		return 0;
	}

}

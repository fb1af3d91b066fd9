/*
 * Matches beans against chained comparisons joined by "and"/"or" from the parsed condition tokens.
 * Update and delete reuse that match to change or remove beans in the caller's list. The class is
 * a singleton reached through getInstance.
 */
package engine.db.sql;

import engine.db.Pojo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommonSQLFilter extends AbstractSQLFilter {
	private CommonSQLFilter() {
	}
	static CommonSQLFilter filter = new CommonSQLFilter();

	public static CommonSQLFilter getInstance() {
		return filter;
	}

	/**
	 * Conditions are triples (field, operator, operand) separated by "and"/"or". An operand
	 * starting with '?' takes the next entry of values, counting from zero again for each bean.
	 * Results alternate booleans and connectives and fold strictly left to right with no
	 * precedence, so "a or b and c" means (a or b) and c. An empty condition list matches every
	 * bean.
	 */
	@Override
	public <T extends Pojo> List<T> filter(String sql, List<T> srcList, Object[] values) {
		List<T> retList = new ArrayList<T>();
		if (srcList == null || srcList.size() == 0) {
			return retList;
		}
		SqlParser parser = getSqlParser(sql);
		List<String> condition = parser.getConditions();
		int len = condition.size();
		int slen = srcList.size();
		Object v = null;
		List results = new ArrayList();
		String condi = "";
		for (int row = 0; row < slen; row++) {
			results.clear();
			int index = 0;
			boolean acc = false;
			T bean = srcList.get(row);
			if (len != 0) {
				for (int i = 0; i < len;) {
					condi = condition.get(i);
					// At "and", a false running value can only be rescued by a later "or"; without
					// one the row is rejected at once.
					if (condi.equals("and")) {
						if (acc || condition.subList(i, len).contains("or")) {
							results.add(condi);
							i++;
							continue;
						} else {
							break;
						}
					} else if (condi.equals("or")) {
						// A true running value before "or" settles the row as a match, so the
						// remaining tokens are skipped.
						if (acc) {
							break;
						} else {
							results.add(condi);
							i++;
							continue;
						}
					} else {
						v = getMethodValue(bean, condi);
					}
					if (condition.get(i + 2).charAt(0) == '?') {
						results.add(ExpressionsParser.operation(v, condition.get(i + 1), values[index]));
						index++;
					} else {
						results.add(ExpressionsParser.operation(v, condition.get(i + 1), condition.get(i + 2)));
					}
					int last = results.size() - 1;
					// Running value, e.g. tokens [lv, >, ?, and, vip, =, 1] with values [10] and a
					// bean with lv=12, vip=0: the first triple gives true, then true and false
					// gives false.
					acc = last == 0 ? (Boolean) results.get(0) : ExpressionsParser.operation(acc, (String) results.get(last - 1), results.get(last));
					i += 3;
				}
			} else {
				results.add(true);
			}
			int lenrs = results.size();
			// The fold over the collected results gives the same value as acc; a single entry is
			// the lone comparison or the empty-condition true.
			if (lenrs != 1) {
				Boolean loc = (Boolean) results.get(0);
				for (int i = 1; i < lenrs; i += 2) {
					loc = ExpressionsParser.operation(loc, (String) results.get(i), results.get(i + 1));
				}
				if (loc) {
					retList.add(bean);
				}
			} else {
				if (((Boolean) results.get(0))) {
					retList.add(bean);
				}
			}
		}
		return retList;
	}

	/**
	 * values holds the set values first, then the where parameters from getSetParmCount onward.
	 * E.g. [5, "x", 7] with two set values filters with [7] and assigns 5 and "x" to the fields at
	 * token positions 0 and 3. Returns the number of matched beans.
	 */
	@Override
	public <T extends Pojo> int update(String sql, List<T> srcList, Object[] values) {
		if (srcList == null || srcList.size() == 0) {
			return 0;
		}
		SqlParser parser = getSqlParser(sql);
		List<String> fields = parser.getFields();
		int flen = fields.size();
		int whereIndex = parser.getSetParmCount();
		Object whereValues[] = new Object[parser.getWhereParmCount()];
		System.arraycopy(values, whereIndex, whereValues, 0, whereValues.length);
		List<T> rl = filter(sql, srcList, whereValues);
		int rlen = rl.size();
		if (rlen == 0)
			return 0;
		for (int row = 0; row < rlen; row++) {
			T bean = rl.get(row);
			int setIndex = 0;
			for (int i = 0; i < flen;) {
				Object value = values[setIndex];
				setIndex++;
				setMethodValue(bean, fields.get(i), value);
				i += 3;
			}
		}
		return rlen;
	}

	@Override
	public <T extends Pojo> int delete(String sql, List<T> srcList, Object[] values) {
		if (srcList == null || srcList.size() == 0) {
			return 0;
		}
		List<T> rl = filter(sql, srcList, values);
		int len = rl.size();
		if (len == 0)
			return 0;
		Set<Integer> set = new HashSet<Integer>();
		for (int i = 0; i < len; i++) {
			set.add(rl.get(i).getId());
		}
		int slen = srcList.size();
		int rt = 0;
		// Every element whose id was matched is removed. Walking backwards keeps the
		// not-yet-visited indexes valid after each removal.
		for (int i = slen - 1; i >= 0; i--) {
			if (set.contains(srcList.get(i).getId())) {
				srcList.remove(i);
				rt++;
			}
		}
		return rt;
	}

}

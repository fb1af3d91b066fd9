/*
 * Base class for the in-memory filters that run SQL-like statements against lists of Pojo beans.
 * Subclasses supply filter and update, and get a SqlParser cache keyed by statement text. Calls to
 * BeanUtils getters and setters are wrapped so any exception surfaces as RuntimeException. The
 * class also gives a default insert, and a stats that throws unless a subclass overrides it.
 */
package engine.db.sql;

import engine.db.Pojo;
import engine.utils.BeanUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractSQLFilter implements ISQLFilter {
	/**
	 * One parser per exact SQL text, shared by every subclass singleton.
	 */
	private static Map<String, SqlParser> cacheMap = new ConcurrentHashMap<String, SqlParser>();
	/**
	 * Order matters: the two-character comparisons come before "=", ">" and "<". So "lv>=10" is
	 * matched on ">=" rather than split at "=" into "lv>" and "10".
	 */
	private static final String ops[] = { "and", "or", ">=", "<=", "!=", "=", ">", "<" };

	@Override
	public abstract <T extends Pojo> List<T> filter(String sql, List<T> srcList, Object values[]);

	@Override
	public abstract <T extends Pojo> int update(String sql, List<T> srcList, Object[] values);

	protected SqlParser getSqlParser(String sql) {
		SqlParser parser = cacheMap.get(sql);
		if (parser == null) {
			parser = new SqlParser(sql);
			cacheMap.put(sql, parser);
		}
		return parser;
	}

	protected Object getMethodValue(Object bean, String name) {
		try {
			return BeanUtils.getMethodValue(bean, name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected void setMethodValue(Object bean, String field, Object value) {
		try {
			BeanUtils.setMethodValue(bean, field, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String toGetMethod(String name) {
		return BeanUtils.toGetMethod(name);
	}

	public static String toSetMethod(String name) {
		return BeanUtils.toSetMethod(name);
	}

	private static String selectOption(String opt) {
		int len = ops.length;
		for (int i = 0; i < len; i++) {
			if (opt.indexOf(ops[i]) != -1) {
				return ops[i];
			}
		}
		throw new IllegalStateException("not support option:" + opt);
	}

	/**
	 * Text containing "and" or "or" gives a one-element array holding that connective. Otherwise
	 * it gives left operand, operator and right operand, e.g. "lv>=10" gives ["lv", ">=", "10"].
	 */
	private static String[] splitCondition(String condi) {
		int len = ops.length;
		for (int i = 0; i < len; i++) {
			int index = condi.indexOf(ops[i]);
			if (index != -1) {
				if (i < 2)// and or
					return new String[] { ops[i] };

				String[] args = new String[3];
				String parts[] = condi.split(ops[i]);
				args[0] = parts[0];
				args[1] = ops[i];
				args[2] = parts[1];
				return args;
			}
		}
		throw new IllegalStateException("not support option:" + condi);
	}

	/**
	 * Scans the whole list and throws if any bean already has the pojo's id. Otherwise it appends
	 * the pojo and reports one row.
	 */
	@Override
	public <T extends Pojo> int insert(Pojo pojo, List<T> srcList) {
		if (srcList == null) {
			throw new NullPointerException("src list not allow null");
		}
		int len = srcList.size();
		for (int i = 0; i < len; i++) {
			if (srcList.get(i).getId() == pojo.getId()) {
				throw new RuntimeException("double key ");
			}
		}
		srcList.add((T) pojo);
		return 1;
	}

	@Override
	public <T extends Pojo> int stats(String sql, List<T> srcList, Object[] values) {
		throw new RuntimeException("must be overwrite this method stats");
	}

}

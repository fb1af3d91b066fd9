/*
 * Lets each bean judge itself: the SQL text and values go to the bean's own filter method. A
 * result of 1 selects the bean. Update and delete are refused with RuntimeException.
 */
package engine.db.sql;

import engine.db.Pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自己过滤.返回1则是要的
 */
public class SelfSQLFilter extends AbstractSQLFilter {

	private SelfSQLFilter() {
	}

	static SelfSQLFilter filter = new SelfSQLFilter();

	public static SelfSQLFilter getInstance() {
		return filter;
	}

	/**
	 * Only an exact result of 1 keeps a bean.
	 */
	@Override
	public <T extends Pojo> List<T> filter(String sql, List<T> srcList, Object[] values) {
		List<T> al = new ArrayList<T>();
		if (srcList == null || srcList.size() == 0) {
			return al;
		}
		int len = srcList.size();
		for (int i = 0; i < len; i++) {
			T bean = srcList.get(i);
			if (bean.filter(sql, values) == 1) {
				al.add(bean);
			}

		}
		return al;
	}

	@Override
	public <T extends Pojo> int update(String sql, List<T> srcList, Object[] values) {
		throw new RuntimeException("SelfSQLFilter not support update method");
	}

	@Override
	public <T extends Pojo> int delete(String sql, List<T> srcList, Object[] values) {
		throw new RuntimeException("SelfSQLFilter not support update delete");
	}

	/**
	 * Sums every bean's filter result, so with results of 0 or 1 this counts the matching beans.
	 */
	@Override
	public <T extends Pojo> int stats(String sql, List<T> srcList, Object[] values) {
		if (srcList == null || srcList.size() == 0) {
			return 0;
		}
		int rt = 0;
		int len = srcList.size();
		for (int i = 0; i < len; i++) {
			T bean = srcList.get(i);
			rt += bean.filter(sql, values);
		}
		return rt;
	}

}

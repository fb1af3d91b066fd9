/*
 * Applies a parsed single-condition SQL statement to an in-memory list of Pojo objects instead of
 * a database. filter takes the first where triple from SqlParser, reads that field from each item
 * through the inherited getMethodValue, and keeps the items for which ExpressionsParser.operation
 * holds. update and delete both run filter first. update then writes the set-clause values onto
 * the matches, and delete removes the matches from the source list by id.
 */
package engine.db.sql;

import engine.db.Pojo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 简单的sql过滤器
 * 用于过滤数组
 * 仅对于单个字段的简单过滤
 *
 */
public class SimpleSQLFilter extends AbstractSQLFilter {
    
    private SimpleSQLFilter() {}
    
    /**
     * Single shared instance; the constructor is private, so callers go through getInstance.
     */
    static SimpleSQLFilter filter = new SimpleSQLFilter();
    
    public static SimpleSQLFilter getInstance() {
        return filter;
    }
    /*SimpleSQLFilter 支持
       1 select 的所有字段
       2 where 子句必须提供 例如 where money>? 对于 where and 仅仅返回第一个参数 other!=1 等等都不支持
       3 order 子句不支持
       4 limit 子句不支持
   */
    @Override
    public <T extends Pojo> List<T> filter(String sql, List<T> srcList, Object[]values) {
        List<T> retList = new ArrayList<T>();
        if(srcList == null || srcList.size() ==0) 	{
            return retList;
        }
        SqlParser parser = super.getSqlParser(sql);
        int len = srcList.size();
        Object fieldValue = null;
        T item;
        //每行对象都应有同样的方法名。只取第一个condi字段
        List<String> condition= parser.getConditions();
        // Conditions arrive as flat triples such as [money, >, ?], so index 0 is the field and
        // index 1 the operator. Only values[0] is compared, so later and/or terms have no effect.
        String condi = condition.get(0);
        for(int i=0;i<len;i++) {
            item = srcList.get(i);
            fieldValue = super.getMethodValue(item, condi);
            if(ExpressionsParser.operation(fieldValue, condition.get(1), values[0]))  {
                retList.add(item);
            }
        }
        return retList;
    }

    //修改前已执行filter
    @Override
    public <T extends Pojo> int update(String sql,List<T> srcList,Object[] values)	{
        if(srcList == null || srcList.size() ==0) 	{
            return 0;
        }
        //condition parameter
        List<T> filtered = filter(sql,srcList,new Object[] {values[values.length-1]});
        if(filtered.size() ==0)	{
            return 0;
        }
        int filteredLength = filtered.size();
        SqlParser parser = getSqlParser(sql);
        List<String> fields = parser.getFields();
        int len = fields.size();
        T t;
        for(int filteredIndex = 0; filteredIndex< filteredLength;filteredIndex++) {
            t =filtered.get(filteredIndex);
            int index = 0;
            // fields holds triples such as [c1, =, ?, c2, =, ?], so stepping by 3 visits each
            // column name and pairs it with values[0], values[1] and so on.
            for(int i=0;i<len;i=i+3 )	{
                setMethodValue(t,fields.get(i),values[index]);
                index++;
            }
        }
        return filteredLength;
    }

    @Override
    public <T extends Pojo> int delete(String sql, List<T> srcList, Object[] values) {
        if(srcList == null || srcList.size() ==0) 	{
            return 0;
        }
        List<T> filtered = filter(sql,srcList,values);
        int len = filtered.size();
        if(filtered.size() ==0)	{
            return 0;
        }
        // Matches are collected by id, so every source element sharing an id with a match is
        // removed. Walking backwards keeps the remaining indexes valid while removing.
        Set<Integer> set = new HashSet<Integer>();
        for(int i=0;i<len;i++)	{
            set.add(filtered.get(i).getId());
        }
        int slen = srcList.size();
        int removedCount = 0;
        for(int i=slen-1;i>=0;i--)  {
            if(set.contains(srcList.get(i).getId())) {
                srcList.remove(i);
                removedCount++;
            }
        }
        return removedCount;
    }
}

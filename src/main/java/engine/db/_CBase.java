/*
 * Keeps, for each uuid and table, a cached list of row beans in EhCache, with the table name as
 * region and the uuid as key. The list is loaded on first use by selecting every row with that
 * uuid, and reads are answered by running an ISQLFilter over it instead of the database. Updates
 * and inserts run their SQL first and then apply the same change to the cached list, while deletes
 * remove from the list first and touch the database only when something was removed. Each query,
 * update, delete and insert takes the read or write half of a ReentrantReadWriteLock kept per uuid
 * and table, created lazily in a two-level map. Subclasses supply the connection and must set
 * runner before any call.
 */
package engine.db;

import engine.cache.EhCacheManage;
import engine.db.sql.ISQLFilter;
import engine.db.sql.SQLFilterManger;
import engine.utils.BeanUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ColumnListHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class _CBase {
  //-------------缓存过期时间----------s,m
   public static final String _30_min="30m";//半小时
   public static final String _10_min="10m";//十分钟
  public static final String _1_hours="1h";//一小时
  public static final String _6_hours="6h";//六小时
  public static final String _24_hours="24h";//一天
  public static final String never="108h";//永不过期
  private static final Log log = LogFactory.getLog(_CBase.class);
  private static final ColumnListHandler _g_columnListHandler = new ColumnListHandler();
  private static final MapListHandler _g_MapListHandler = new MapListHandler();
  private static final ScalarHandler _g_scaleHandler = new ScalarHandler();
  private static Map<Class, BeanHandler> beanHandlerMap = new HashMap<Class, BeanHandler>();
  private static Map<Class, BeanListHandler> beanListHandlerMap = new HashMap<Class, BeanListHandler>();
  private boolean _enableCache = false;
  /**
   * Set by the subclass through setRunner; every statement except the insert goes through it, and
   * insert hands its own connection back to this runner's data source, which must be a
   * JavaGGDataSource.
   */
  protected QueryRunner runner = null;
  /**
   * Used only by insert, which needs the raw connection to read generated keys.
   */
  protected abstract Connection getConnection() throws SQLException ;
  protected abstract void setRunner();

  public _CBase(boolean enableCache) {
    this._enableCache = enableCache;
  }

  /**
   * Global lock held only while a missing per-uuid map or per-table lock is being created, so two
   * threads cannot install different locks for the same key.
   */
  private ReentrantReadWriteLock mainlock = new ReentrantReadWriteLock();

  /**
   * uuid -> table name -> lock guarding that user's cached list for that table; reads take the
   * read half, while all writes and cache loads take the write half.
   */
  private Map<String,Map<String,ReentrantReadWriteLock>> locks=new ConcurrentHashMap<>();


  private final int sqlwhereIndex=6; //length of "where "
  private final List emptyList=new ArrayList();

  /**
   * One filter per query style; each runs the caller's SQL-like fragment and params against the
   * cached list rather than the database, and the update and delete methods of each style apply
   * their change through the same filter.
   */
  ISQLFilter commonFilter=SQLFilterManger.createSQLFilter(SQLFilterManger.Type.common);
  ISQLFilter keyFilter=SQLFilterManger.createSQLFilter(SQLFilterManger.Type.key);
  ISQLFilter simpleFilter=SQLFilterManger.createSQLFilter(SQLFilterManger.Type.simple);
  ISQLFilter oneFilter=SQLFilterManger.createSQLFilter(SQLFilterManger.Type.one);
  ISQLFilter selfFilter=SQLFilterManger.createSQLFilter(SQLFilterManger.Type.self);




  /**
   * query
   * @param sql 排除where
   * @param params
   * @param <T>
   * @return
   * @throws SQLException
   */
  public <T extends Pojo> List<T> queryCommon(Class<T> beanClass, String sql, String uuid,Object... params) throws SQLException
  {

    //uuid key
    String tn=getTableName(beanClass);
    // The list is fetched before the read lock is taken: a miss makes getTableCache take the write
    // lock on the same pair, and ReentrantReadWriteLock cannot upgrade a held read lock to a write
    // lock.
    List<T> srcList=getTableCache(beanClass, uuid);
    Lock lock =rlock(uuid,tn);



    try {

      return commonFilter.filter(sql,srcList,params);
    } finally {
      lock.unlock();
    }
  }


  /**
   * 排除uuid的查询，id是常用的查询条件
   * @param sql
   * @param params
   * @param beanClass
   * @param <T>
   * @return
   */
  public <T extends Pojo> List<T> querySimple(Class<T> beanClass, String sql,String uuid, Object... params)throws SQLException{

    //uuid key
    String tn=getTableName(beanClass);
    List<T> srcList=getTableCache(beanClass, uuid);
    Lock lock =rlock(uuid,tn);

    try{
      return simpleFilter.filter(sql,srcList,params);
    }finally{
      lock.unlock();
    }
  }


  /**
   *
   * @param beanClass
   * @param sql SQL where
   * @param uuid
   * @param params
   * @param <T>
   * @return
   * @throws SQLException
   */
  public <T extends Pojo> T readCommon(Class<T> beanClass, String sql, String uuid,Object... params) throws SQLException{
    // The whole match list is built first; only its first element is returned, or null when it is
    // empty.
    List<T> list= queryCommon(beanClass,sql,uuid,params);
    if(list.size()>0){
      return list.get(0);
    }
    return null;

  }

  public <T extends Pojo> T readSimple(Class<T> beanClass, String sql, String uuid,Object... params) throws SQLException{
    List<T> list= querySimple(beanClass,sql,uuid,params);
    if(list.size()>0){
      return list.get(0);
    }
    return null;
  }

  public <T extends Pojo> T readOne(Class<T> beanClass, String sql, String uuid,Object... params) throws SQLException{
    String tn=getTableName(beanClass);
    List<T> srcList=getTableCache(beanClass, uuid);
    Lock lock =rlock(uuid,tn);
    try{
      List<T> list = oneFilter.filter(sql,srcList,params);
      if(list.size()<=0){
        return null;
      }
      return list.get(0);
    }finally{
      lock.unlock();
    }
  }

  public <T extends Pojo> T read(Class<T> beanClass, String uuid,int id) throws SQLException{
    String tn=getTableName(beanClass);
    List<T> srcList=getTableCache(beanClass, uuid);
    Lock lock =rlock(uuid,tn);
    try {
      // A null fragment with a single id param makes the key filter match by primary key.
      List<T> list = keyFilter.filter(null,srcList,new Object[]{id});
      if(list.size()<=0){
        return null;
      }
      return list.get(0);
    }finally{
      lock.unlock();
    }
  }

  public <T extends Pojo> List<T> querySelf(Class<T> beanClass, String sql,String uuid,Object... params)throws SQLException{
    String tn=getTableName(beanClass);
    List<T> srcList=getTableCache(beanClass, uuid);
    Lock lock =rlock(uuid,tn);
    try {
      return selfFilter.filter(sql,srcList,params);
    }finally{
      lock.unlock();
    }
  }

  public <T extends Pojo> int stats(Class<T> beanClass, String sql, String uuid, Object... values) throws SQLException{
    String tn=getTableName(beanClass);
    List<T> srcList=getTableCache(beanClass, uuid);
    Lock lock =rlock(uuid,tn);
    try {
      // The int comes from the self filter over the cached rows; no statement reaches the
      // database.
      return selfFilter.stats(sql,srcList,values);
    }finally{
      lock.unlock();
    }
  }
	

	
	
	/*---------------------------------update indb-------------------------------------*/

  /**
   * sql: xx=? where id=? 按顺序设值.
   * @param pojo
   * @param sql
   * @param uuid
   * @param params 值,按参数位置
   * @return
   * @throws SQLException
   */
  public <T extends Pojo> int updateKey(Class<T> pojo, String sql, String uuid,Object... params)throws SQLException {
    // A null params array returns 0 before the cache is loaded or any statement runs.
    if(params==null){return 0;}
    List<T> srcList=getTableCache(pojo, uuid);
    String tn=getTableName(pojo);
    int rt=0;
    Lock lock =wlock(uuid,tn);
    try{
      // Database first: for sql "set gold=? where id=?" and params [50, 7] this runs "update tn
      // set gold=? where  uuid=? and id=?" with [50, uuid, 7].
      rt=runner.update(buildUpdateSQL(tn, sql,uuid) , updateParams(sql, uuid, params));
      if(rt==0){
        return 0;
      }
      // The cache is touched only if the database changed a row, and the returned count is what
      // the key filter reports for the cached list, not the database count.
      rt=keyFilter.update(sql,srcList,params);
    }finally{
      lock.unlock();
    }
    return rt;


  }

  public <T extends Pojo> int updateKeyOne(Class<T> pojo, String col,Object value, String uuid,int id)throws SQLException {
    StringBuilder sb=null;
    String sql=null;//update # set col=? where id=?
    try {
      sb = newStringBuilder();
      sb.append("update ").append(getTableName(pojo)).append(" set ").append(col).append("=? where id=?");
      sql = sb.toString();
    }finally {
      releaseStringBuilder(sb);
    }
    String tn=getTableName(pojo);
    List<T> srcList=getTableCache(pojo, uuid);
    int rt=0;
    Lock lock =wlock(uuid,tn);
    try{
      rt=runner.update(sql , value,id);
      if(rt==0){
        return 0;
      }
      // The complete statement, not a where fragment, is passed to the key filter, with value then
      // id matching its two placeholders.
      rt=keyFilter.update(sql,srcList,new Object[]{value,id});
    }finally{
      lock.unlock();
    }
    return rt;


  }

  public <T extends Pojo> int update(Pojo obj) throws SQLException{
    // An id of zero or less is rejected with a RuntimeException before any SQL is built.
    if(obj.getId()<=0){throw new RuntimeException("id is not null");}
    String tn=getTableName(obj.getClass());
    Map<String,Object> pojo_bean = obj.listInsertableFields();
    // The same field array drives both the set clause and the values array, so placeholders and
    // values stay aligned in key-set order.
    String[] fields=pojo_bean.keySet().toArray(new String[pojo_bean.size()]);
    Object[] values=new Object[fields.length+1];
    StringBuilder sql=null;
    int rs=0;
    try {
      sql = newStringBuilder();
      sql.append("update ");
      sql.append(obj.tableName()).append(" set ");
      final int length = fields.length;
      for (int i = 0; i < length; i++) {
        if (i > 0) {
          sql.append(',');
        }
        sql.append(fields[i]).append("=? ");
        values[i]=pojo_bean.get(fields[i]);
      }
      // The id fills the extra last slot for the closing where id=?; fields [name, gold] give
      // "update t set name=? ,gold=?  where id=?" with [name, gold, id].
      values[values.length-1]=obj.getId();
      sql.append(" where id=?");

      // build user-table prexuuid_lock
      Lock lock =wlock(obj.readUuidKey(),tn);
      try{
        rs=runner.update(sql.toString(),values);
        if(rs==0){
          return 0;
        }
        //delete and insert=update
        List<T> srcList=getTableCache(obj.getClass(), obj.readUuidKey());
        // The cached row is replaced rather than edited: the row with this id is deleted and obj
        // is inserted through the key filter.
        keyFilter.delete("where id=?",srcList,new Object[]{obj.getId()});
        keyFilter.insert(obj,srcList);
      }finally{
        lock.unlock();
      }

    }finally {
      releaseStringBuilder(sql);
    }
    return rs;
  }

  /**
   * 没找到或值小于0都不变
   * @param pojo
   * @param col
   * @param value
   * @param uuid
   * @param id
   * @param <T>
   * @return
   * @throws SQLException
   */
  public <T extends Pojo> int updateDecOrAddIntValue(Class<T> pojo, String col,int value, String uuid,int id)throws SQLException
  {
    String tn=getTableName(pojo);
    List<T> srcList=getTableCache(pojo, uuid);
    T t = null;
    int rt = 0;
    int sv = -1;
    StringBuilder sb=null;
    String sql=null;
    try {
      sb = newStringBuilder();
      // The new value is written as an absolute number, not as col=col+value, so the database
      // stores exactly the result computed from the cache.
      sb.append("update ").append(tn).append(" set ").append(col).append("=").append("? where id=?");
      sql = sb.toString();
    }finally {
      releaseStringBuilder(sb);
    }
    // Read, check and write all happen under one write lock, so concurrent adjustments on the same
    // uuid and table are applied one after another.
    Lock lock =wlock(uuid,tn);
    try{

      List list=keyFilter.filter(null,srcList,new Object[]{id});
      if(list.size()<=0){return 0;}
      t=(T)list.get(0);
      // The getter's result is read through its text, so it must be non-null and parse as an int.
      sv = Integer.valueOf(BeanUtils.getMethodValue(t, col).toString());
      sv+=value;
      // Example: cached 10 with value -15 gives -5 and returns 0 with nothing written; value -4
      // gives 6, which is stored in the database and then set on the cached bean.
      if(sv<0){return 0;}
      rt=runner.update(sql,sv,id);
      if(rt==0){
        return 0;
      }
      // The cached bean changes only after the database reports a changed row.
      BeanUtils.setMethodValue(t,col,sv);
    }finally{
      lock.unlock();
    }
    return rt;
  }

  public <T extends Pojo> int updateCommon(Class<T> pojo, String sql, String uuid,Object... params)throws SQLException{

    String tn=getTableName(pojo);
    int rt=0;
    List<T> srcList=getTableCache(pojo, uuid);

    Lock lock =wlock(uuid,tn);
    try{
      rt=runner.update(buildUpdateSQL(tn, sql,uuid)  , updateParams(sql, uuid, params));
      if(rt==0){return 0;}
      // Same flow as updateKey, but the cached list is changed through the common filter.
      rt=commonFilter.update(sql,srcList,params);
    }finally{
      lock.unlock();
    }
    return rt;
  }

  public <T extends Pojo> int updateSimple(Class<T> pojo, String sql, String uuid,Object... params)throws SQLException{

    String tn=getTableName(pojo);
    int rt=0;
    List<T> srcList=getTableCache(pojo, uuid);

    Lock lock =wlock(uuid,tn);
    try{
      rt=runner.update(buildUpdateSQL(tn, sql,uuid)  , updateParams(sql, uuid, params));
      if(rt==0){
        return 0;
      }
      rt=simpleFilter.update(sql,srcList,params);
    }finally{
      lock.unlock();
    }
    return rt;
  }

  public <T extends Pojo> int updateOne(Class<T> pojo, String sql, String uuid,Object... params)throws SQLException{

    String tn=getTableName(pojo);
    int rt=0;
    List<T> srcList=getTableCache(pojo, uuid);
    Lock lock =wlock(uuid,tn);
    try{
      // Besides the uuid placed after where, a second uuid condition is appended at the end, and
      // ArrayUtils.add appends uuid to the parameters to fill that last placeholder.
      rt=runner.update(buildUpdateSQL(tn, sql,uuid)+" and uuid=?" , ArrayUtils.add(updateParams(sql, uuid, params),uuid));
      if(rt==0){
        return 0;
      }
      // The cache update receives the caller's params only, without either uuid.
      rt=oneFilter.update(sql,srcList,params);
    }finally{
      lock.unlock();
    }
    return rt;

  }

  public <T extends Pojo> int deleteKey(Class<T> pojo, String uuid,int id) throws SQLException{

    String tn=getTableName(pojo);
    List<T> srcList=getTableCache(pojo, uuid);
    StringBuilder sb=null;
    String sql=null;
    try {
      sb = newStringBuilder();
      sb.append("delete from ");
      sb.append(tn).append(" where id=?") ;
      sql = sb.toString();
    }finally {
      releaseStringBuilder(sb);
    }
    int rt=0;

    Lock lock =wlock(uuid,tn);
    try{
      // Cache first: if no cached row has this id, no statement is sent and 0 is returned.
      rt=keyFilter.delete(null,srcList,new Object[]{id});
      if(rt>0){
        // The database result is ignored; the method reports the cache count.
        runner.update(sql,id);
      }
    }finally{
      lock.unlock();
    }

    return rt;
  }

  public <T extends Pojo> int deleteOne(Class<T> pojo, String sql, String uuid,Object c) throws SQLException{
    String tn=getTableName(pojo);
    List<T> srcList=getTableCache(pojo, uuid);
    int rt=0;
    Lock lock =wlock(uuid,tn);
    try {
      rt=oneFilter.delete(sql,srcList,new Object[]{c});
      if(rt>0){
        // For sql "where name=?" this becomes "delete from tn where name=? and uuid=?", matching
        // the parameters c then uuid.
        sql=buildDeleteSQL(tn,sql,uuid);
        runner.update(sql, c, uuid);
      }
    }finally{
      lock.unlock();
    }
    return rt;
  }

  public <T extends Pojo> int deleteSimple(Class<T> pojo, String sql, String uuid,Object... params)throws SQLException{
    String tn=getTableName(pojo);
    List<T> srcList=getTableCache(pojo, uuid);
    int rt=0;

    Lock lock =wlock(uuid,tn);
    try{
      rt=simpleFilter.delete(sql,srcList,params);
      if(rt>0){
        sql=buildDeleteSQL(tn,sql,uuid);
        // buildDeleteSQL puts uuid=? last, so withUuid appends uuid after all params; a null
        // params array yields just [uuid].
        runner.update(sql,withUuid(params, params == null ? 0 : params.length, uuid));
      }
    }finally{
      lock.unlock();
    }
    return rt;
  }

  public <T extends Pojo> int deleteCommon(Class<T> pojo, String sql, String uuid,Object... params)throws SQLException{
    String tn=getTableName(pojo);
    List<T> srcList=getTableCache(pojo, uuid);
    int rt=0;
    // build user-table prexuuid_lock
    Lock lock =wlock(uuid,tn);
    try {
      rt=commonFilter.delete(sql,srcList,params);
      if(rt>0){
        sql=buildDeleteSQL(tn,sql,uuid);
        runner.update(sql, withUuid(params, params == null ? 0 : params.length, uuid));
      }
    }finally{
      lock.unlock();
    }
    return rt;
  }

  public <T extends Pojo> int insert(Pojo obj) throws SQLException{
    Map<String,Object> pojo_bean = obj.listInsertableFields();
    // Column order comes from the key set and is reused for the placeholders and for ps.setObject,
    // so names and values line up.
    String[] fields=pojo_bean.keySet().toArray(new String[pojo_bean.size()]);

    StringBuilder sql=null;
    String s=null;
    try {
      // build sql
      sql = newStringBuilder();
      sql.append("INSERT INTO ");
      sql.append(obj.tableName());
      sql.append('(');
      final int length = fields.length;
      for (int i = 0; i < length; i++) {
        if (i > 0) {
          sql.append(',');
        }
        sql.append(fields[i]);
      }
      sql.append(") VALUES(");
      for (int i = 0; i < length; i++) {
        if (i > 0) {
          sql.append(',');
        }
        sql.append('?');
      }
      // For fields [a, b] the text is "INSERT INTO t(a,b) VALUES(?,?)".
      sql.append(')');
      s = sql.toString();
    }finally {
      releaseStringBuilder(sql);
    }

    PreparedStatement ps=null;
    ResultSet rs = null;
    int  id= -1;
    // The connection is taken before the try, so the finally below hands it back even when the
    // uuid check throws.
    Connection conn =getConnection();
    try{
      String tn=obj.tableName();
      String uuid=obj.readUuidKey();
      // A null or empty uuid is rejected with a RuntimeException before the statement is prepared.
      if(StringUtils.isEmpty(uuid)){
        throw new RuntimeException("uuid must is null ");
      }
      //cache
      List<T> srcList=getTableCache(obj.getClass(), uuid);
      ps=conn.prepareStatement(s, Statement.RETURN_GENERATED_KEYS);
      //set value
      for (int i = 0; i < fields.length; i++) {
        ps.setObject(i + 1, pojo_bean.get(fields[i]));
      }
      Lock lock = wlock(uuid,tn);
      try {
        ps.executeUpdate();
        rs = ps.getGeneratedKeys();
        // If the driver returns no generated key, id stays -1; the bean gets -1, and that is what
        // is cached and returned.
        id = rs.next()?rs.getInt(1):-1;
        obj.setId(id);
        keyFilter.insert(obj,srcList);
      }finally{
        lock.unlock();
      }
    }finally{
      // Result set and statement are closed quietly, and the connection is then handed back to the
      // runner's data source instead of being closed.
      DbUtils.closeQuietly(rs);
      DbUtils.closeQuietly(ps);
      ((JavaGGDataSource) runner.getDataSource()).offerConnection(conn);
    }
    return id;
  }
	



	
	/*---------------------------------ggsnmp assist function-------------------------------------*/
  // table name is the class simple name without its 4-character suffix
  private static <T extends Pojo> String getTableName(Class<T> c) {
    // A simple name shorter than four characters throws inside substring; the error is logged and
    // null returned. Example: a class named ItemPojo maps to table Item.
    try {
      String tn = c.getSimpleName();
      return tn.substring(0, tn.length() - 4);
    } catch (Exception e) {
      log.error("get table name error..", e);

    }
    return null;
  }

  private static String _handleKey(String key, Object... obj){
    StringBuilder sb=null;
    try {
      sb=newStringBuilder();
      sb.append(key) ;
      for (Object o : obj){
        sb.append(o).append(_cacheSpilt) ;
      }
      return sb.toString();
    }finally {
      releaseStringBuilder(sb);
    }
  }
  private static final Object _OBJ=new Object();
  private static final String _cacheSpilt="|";

  /**
   * Drops the cached list for class c and a numeric uuid, using the uuid's decimal text as key; it
   * takes none of the per-table locks, and any exception is printed and swallowed.
   */
  public static void cleanUserCache(Class c,int uuid){

    try{
      String uid =String.valueOf(uuid) ;
      EhCacheManage.evictObjectCached(getTableName(c),uid) ;
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  private static final BeanListHandler getBeanListHandler(Class beanClass) {
    BeanListHandler listHandler = beanListHandlerMap.get(beanClass);
    if (listHandler == null) {
      listHandler = new BeanListHandler(beanClass);
      beanListHandlerMap.put(beanClass, listHandler);
    }
    return listHandler;
  }
  private static final BeanHandler getBeanHandler(Class beanClass) {
    BeanHandler bh=beanHandlerMap.get(beanClass);
    if (bh == null) {
      bh = new BeanHandler(beanClass);
      beanHandlerMap.put(beanClass, bh);
    }
    return bh;
  }
	
	
	/*---------------------------------cache -------------------------------------*/
  private <T extends Pojo> List<T> getTableCache(Class beanClass,String uuid) throws SQLException{
    // Double-checked load: a hit is returned without locking; on a miss the write lock for this
    // uuid and table is taken and the cache checked again, so when several threads miss together
    // only the first runs the select.
    String tn=getTableName(beanClass);

    Object obj=_getCache(tn,uuid);
    if(obj!=null){
      return (List<T>)obj;
    }
    //init cache
    Lock lock =wlock(uuid,tn);
    try {
      //别人已经初始化成功
      obj=_getCache(tn,uuid);
      if(obj!=null){
        return (List<T>)obj;
      }
      return (List<T>)initTable(beanClass,uuid);
    }finally{
      lock.unlock();
    }

  }

  /**
   * Loads every row whose uuid column equals uuid through a BeanListHandler, an empty list when
   * there are none, and stores the result under the table name and uuid.
   */
  private <T extends Pojo> Object initTable(Class<T> beanClass,String uuid) throws SQLException{
    String tn=getTableName(beanClass);
    StringBuilder sb=null;
    String sql=null;
    try {
      sb = newStringBuilder();
      sb.append("select * from ").append(tn).append(" where uuid=?");
      sql = sb.toString();

    }finally{
      releaseStringBuilder(sb);
    }
    Object list=runner.query(sql,new BeanListHandler<T>(beanClass),uuid);
    _setCache(tn,uuid ,list);
    return list;
  }
	
	/*---------------------------------build sql-------------------------------------*/

  private String buildSelectSQL(String tn,String sql,int uuid){
    StringBuilder sb=null;
    try {
      sb = newStringBuilder();
      sb.append("select * ")
        .append("from ").append(tn).append(" where uuid=").append(uuid);
      if(StringUtils.isNotEmpty(sql)) {
        sb.append(" and ").append(sql.substring(sqlwhereIndex)).append(sql);
      }
      sql=sb.toString();
    }finally {
      releaseStringBuilder(sb);
    }
    return sql;
  }

  /**
   * sql must contain the word where; the uuid condition is inserted right after "where ", which is
   * why sqlwhereIndex is 6, and updateParams must place the uuid value at the matching position.
   */
  private String buildUpdateSQL(String tn,String sql,String uuid){
    StringBuilder sb=null;

    try {
      sb = newStringBuilder();
      sb.append("update ").append(tn).append(" ").append(sql);
      sb.insert(sb.indexOf("where") + sqlwhereIndex, " uuid=? and ");
      sql=sb.toString();
    }finally {
      releaseStringBuilder(sb);
    }

    return sql;
  }
  /**
   * A non-empty fragment must carry its own where clause, since only " and uuid=?" is appended; an
   * empty one deletes every row of that uuid.
   */
  private String buildDeleteSQL(String tn,String sql,String uuid){
    StringBuilder sb=null;
    try {
      sb = newStringBuilder();
      sb.append("delete from ").append(tn).append(" ");
      if(StringUtils.isNotEmpty(sql)) {
        sb.append(sql).append(" and uuid=?");
      }else{
        sb.append("where uuid=?");
      }
      sql=sb.toString();
    }finally {
      releaseStringBuilder(sb);
    }
    return sql;
  }
	
  /**
   * uuid's position equals the number of ? before where. Example: "set a=?,b=? where id=?" with
   * [1, 2, 7] gives [1, 2, uuid, 7]. A null sql, or one without where, puts uuid first.
   */
  private static Object[] updateParams(String sql, String uuid, Object[] params){
    int where = sql == null ? -1 : sql.indexOf("where");
    int index = where < 0 ? 0 : StringUtils.countMatches(sql.substring(0, where), "?");
    return withUuid(params, index, uuid);
  }

  /**
   * Returns a new array one longer than params, with uuid at index clamped to 0..length and params
   * copied around it. Example: [x, y] at 1 gives [x, uuid, y]; null params give [uuid].
   */
  private static Object[] withUuid(Object[] params, int index, String uuid){
    int n = params == null ? 0 : params.length;
    int at = Math.min(Math.max(index, 0), n);
    Object[] rt = new Object[n + 1];
    if (n > 0) {
      System.arraycopy(params, 0, rt, 0, at);
      System.arraycopy(params, at, rt, at + 1, n - at);
    }
    rt[at] = uuid;
    return rt;
  }
	
	/*---------------------------------lock-------------------------------------*/
  private Lock rlock(String uuid, String tn){
    Map<String,ReentrantReadWriteLock> tablelocks=getUserLocks(uuid);
    Lock r=getUserTableLock(tablelocks,tn).readLock();
    r.lock();
    return r;
  }

  private Lock wlock(String readUuidKey, String tn) {
    Map<String,ReentrantReadWriteLock> tablelocks=getUserLocks(readUuidKey);
    ReentrantReadWriteLock.WriteLock w=getUserTableLock(tablelocks,tn).writeLock();
    w.lock();
    return w;
  }

  /**
   * The fast path reads the concurrent map without mainlock; only a miss takes mainlock and checks
   * again, so at most one lock is ever installed per table name in this map.
   */
  private ReentrantReadWriteLock getUserTableLock(Map<String,ReentrantReadWriteLock> tablelocks,String tn) {
    if(tablelocks==null){throw new NullPointerException("tablelocks must be not null");}
    ReentrantReadWriteLock lock = tablelocks.get(tn);
    if (lock == null) {
      mainlock.writeLock().lock();
      try{
        lock = tablelocks.get(tn);
        if (lock == null) {
          lock = new ReentrantReadWriteLock();
          tablelocks.put(tn, lock);
        }
      }finally{
        mainlock.writeLock().unlock();
      }
    }
    return lock;
  }

  /**
   * Same double-checked pattern one level up: one inner map per uuid, created under mainlock.
   */
  private Map<String,ReentrantReadWriteLock> getUserLocks(String uuid){
    Map<String,ReentrantReadWriteLock> tablelocks= locks.get(uuid);
    if (tablelocks == null) {
      mainlock.writeLock().lock();
      try {
        tablelocks= locks.get(uuid);
        if (tablelocks == null) {
          tablelocks= new ConcurrentHashMap<>();
          locks.put(uuid, tablelocks);
        }
      } finally {
        mainlock.writeLock().unlock();
      }
    }
    return tablelocks;
  }

	/*---------------------------------ggsnmp assist exit--------------------------------*/
	
	
	/*---------------------------------cache function-------------------------------------*/
  private  Object  _getCache(String tn, int uuid){
    return _getCache(tn,String.valueOf(uuid));
  }

  /**
   * Reads go straight to EhCacheManage with the table name as region and the uuid as key.
   */
  private Object _getCache(String tn, String key){
    return EhCacheManage.getObjectCached(tn, key);
  }

  private <T extends Pojo> void _setCache(String tn,int key,Object value){
    _setCache(tn,String.valueOf(key),value);
  }

  private  void _setCache(String tn, String key, Object value){
    EhCacheManage.setObjectCached(tn,key, value);
  }
  private static StringBuilder newStringBuilder(){
    return new StringBuilder();
  }
  private static void releaseStringBuilder(StringBuilder sb){
    sb=null;
  }
}

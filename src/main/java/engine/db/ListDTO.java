/*
 * Keeps a list of bean DTOs that are stored together as one INI-formatted text column in the row
 * where keyCol equals keyValue. fill selects that row and passes the column to decode, which turns
 * each INI section into a new bean. Each new bean is stamped with this list's table, column and
 * key before inited() runs. encode turns each bean back into a section and joins them into one
 * string. add, remove, clear and encode share one read/write lock. setKeyValue must come before
 * fill or decode, since both use keyValue.
 */
package engine.db;

import engine.ini.AdvancedIniFile;
import engine.ini.IniFile;
import engine.ini.IniFileReader;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 每个被管理的list一个ListDTO
 */
public class ListDTO<T extends AbstractBeanDTO> extends AbstractDTO {
	/**
	 * The write lock guards add, remove and clear, and the read lock guards the loop in encode.
	 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock rlock = lock.readLock();
	private Lock wlock = lock.writeLock();
	/**
	 * decode creates one instance of this class per section through newInstance, so it needs an
	 * accessible no-argument constructor.
	 */
	private Class c = null;
	private String tableName;
	private String valueCol;
	private String keyCol;
	private List<T> list = new ArrayList<T>();
	/**
	 * Used as the WHERE value in fill, as the inserted key in insert, and copied into every
	 * decoded bean.
	 */
	private long keyValue;
	@SuppressWarnings("rawtypes")	
	public ListDTO(Class c,String tableName,String valueCol,String keyCol){
		this.c = c;
		this.tableName = tableName;
		this.valueCol = valueCol;
		this.keyCol = keyCol;
	}
	
	protected Lock readLock(){
		return rlock;
	}
	
	protected Lock writeLock(){
		return wlock;
	}
	
	@Override
	public void decode(String str) {
		// Null or empty input leaves the list unchanged; decode also appends without clearing, so
		// decoding twice doubles the entries.
		if (str == null || "".equals(str))
			return;
		IniFile ini = null;
		try {
			ini = new AdvancedIniFile();
			StringReader sr = new StringReader(str);
			IniFileReader reader = new IniFileReader(ini, sr);
			reader.read();
			sr.close();
			int len = ini.getNumberOfSections();
			for(int i = 0;i < len;i++){
				// A section that fails to build is printed and skipped, so the remaining sections
				// still load.
				try{
					@SuppressWarnings("unchecked")
					T dto = (T)c.newInstance();
					dto.decode(ini.getSection(i).getItems());
					// Each bean takes this list's key, table and column before inited(), so it can
					// address the same row.
					dto.setKeyCol(keyCol);
					dto.setKeyValue(keyValue);
					dto.setTableName(tableName);
					dto.setValueCol(valueCol);
					dto.inited();
					this.list.add(dto);
				}catch(Exception e){
					System.out.println(new StringBuilder("error parse ").append(ini.getSection(i).getItems()).append(" end").toString());
					e.printStackTrace(); 
				}
			}
		} catch (Exception e) {
			e.printStackTrace(); 
		}finally{
			ini.clear(); 
		}		
	}

	@Override
	public String encode() {
		IniFile ini = null;
		try {
			ini = new AdvancedIniFile();
			// The lock is held only while the sections are collected, not while the INI text is
			// produced.
			Lock lock = readLock();
			lock.lock();
			try {
				for(AbstractBeanDTO bean : this.list){
					ini.addSection(bean.toSection());
				}			
			}finally{
				lock.unlock();
			}
			return iniwrite.iniToString(ini);
		} finally {
			ini.clear(); 
		}
	}
	
	public void add(T bean){
		Lock lock =  writeLock();
		lock.lock();
		try{
			this.list.add(bean);
		}finally{
			lock.unlock();
		}
	}
	
	public T get(int i){
		return this.list.get(i);
	}
	public T remove(int i){
		Lock lock = writeLock();
		lock.lock();
		try{
			return this.list.remove(i);
		}catch(IndexOutOfBoundsException e){
			 // An out-of-range index is printed and returns null instead of throwing.
			 System.out.println(new StringBuilder("IndexOutOfBoundsException ").append(e.getMessage()).append(" ").append(i).toString());
			 return null;
		}finally{
			lock.unlock();
		}
	}
	public T remove(T i){
		Lock lock = writeLock();
		lock.lock();
		try{
			// Removal matches by equals(), and the argument is returned only if something was
			// removed.
			return this.list.remove(i)?i:null;
		}finally{
			lock.unlock();
		}
	}
	
	public void clear(){
		Lock lock = writeLock();
		lock.lock();
		try{
			this.list.clear();
		}finally{
			lock.unlock();
		}	
	}
	
	public int size(){
		return this.list.size();
	}
	
	public List<T> getList() {
		return list;
	}

	@Override
	public long _readDefColKeyValue() {
		return keyValue;
	}

	@Override
	protected String tableCol() {
		return valueCol;
	}

	@Override
	protected String tableName() {
		return tableName;
	}
	@Override
	protected String _readDefColKeyName() {
		return keyCol;
	}
	@Override
	public long _readKey() {	
		return _readDefColKeyValue();
	}

	public void setKeyValue(long keyValue) {
		this.keyValue = keyValue;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void paserMap(Map map){
		// The map is read under valueCol, so only the list column is decoded.
		Object obj = map.get(tableCol());
		if(obj!=null){
			decode(obj.toString());
		}		
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public boolean fill() throws SQLException{
		StringBuilder sb = new StringBuilder();
		// For example, with key id, column v and table t this builds "select id,v from t where id
		// = ?", bound to keyValue.
		sb.append("select ").append(_readDefColKeyName()).append(',').append(tableCol());
		sb.append(" from ").append(tableName()).append(" where ").append(_readDefColKeyName()).append(" = ?");
		Map m = DB.dbNoCache.readNoCacheMap(sb.toString(), keyValue);
		// A null result inserts a row holding only the key and returns false, while an empty map
		// returns false without inserting.
		if(m==null){
			insert();
			return false;
		}
		if(m.size() == 0){
			return false;
		}		
		paserMap(m);
		m.clear();
		return true;
	}
	
	@Override
	public void insert() throws SQLException {
		StringBuilder sb = new StringBuilder();
		// Only the key column is written, as "insert into t(id) values (?)" bound to keyValue.
		sb.append("insert into ").append(tableName()).append('(').append(_readDefColKeyName()).append(')');
		sb.append(" values (?)");
		DB.dbNoCache.runInsertOrUpdateSQLNoCache(sb.toString(), _readDefColKeyValue());
	}	
}

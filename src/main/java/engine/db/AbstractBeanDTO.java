/*
 * Base for records stored as one INI-formatted text column in a table row keyed by a long id.
 * Subclasses declare their persisted properties and types in readStorageColAndClass. encode reads
 * those properties through getters into a single INI section, and decode parses the text back and
 * sets them. fill selects the row by key through DB.dbNoCache and decodes the column, or inserts a
 * row holding only the key when none exists. Saving goes through the inherited flush.
 */
package engine.db;

import engine.ini.AdvancedIniFile;
import engine.ini.AdvancedIniSection;
import engine.ini.IniFile;
import engine.ini.IniFileReader;
import engine.ini.IniSection;
import engine.utils.BeanUtils;
import engine.utils.ClassType;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractBeanDTO extends AbstractDTO{

	/**
	 * Read and write locks offered to subclasses through readLock and writeLock; this class itself
	 * never takes them.
	 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock rlock = lock.readLock();
	private Lock wlock = lock.writeLock();

	private  String tableName;
	
	private  String valueCol;
	
	private  String keyCol;
	
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public String getValueCol() {
		return valueCol;
	}

	public void setValueCol(String valueCol) {
		this.valueCol = valueCol;
	}

	public String getKeyCol() {
		return keyCol;
	}

	public void setKeyCol(String keyCol) {
		this.keyCol = keyCol;
	}

	public long getKeyValue() {
		return keyValue;
	}

	public AbstractBeanDTO(String tableName,String valueCol,String keyCol,long keyValue) {
		this.tableName = tableName;
		this.valueCol = valueCol;
		this.keyCol = keyCol;
		this.keyValue = keyValue;
	}
	
	@Override
	protected String _readDefColKeyName() {
		return keyCol;
	}
	
	@Override
	protected String tableCol() {
		return valueCol;
	}
	

	@Override
	protected String tableName() {
		return tableName;
	}
	protected abstract Map<String,ClassType>  readStorageColAndClass();
	
	protected Lock readLock() {
		return rlock;
	}
	
	protected Lock writeLock() {
		return wlock;
	}

	/**
	 * Row key used by fill's where clause; insert instead writes the subclass's
	 * _readDefColKeyValue.
	 */
	protected long keyValue;
	public  void setKeyValue(long key) {
		this.keyValue = key;
	}

	/**
	 * Only the declared storage columns are copied; extra keys in map are ignored, and a column
	 * that fails is printed and skipped so the rest still load.
	 */
	protected  void decode(Map<String,Object> map) {
		if (map == null) {
			return;
		}
		Map<String,ClassType> objs =  readStorageColAndClass();
		Set<String> columns = objs.keySet();
		for (String col : columns) {
			try {
				ClassType t = objs.get(col);
				BeanUtils.setMethodValue(this, col , t,map.get(col));
			} catch (Exception e) {
				System.out.println("error : " + col);
				e.printStackTrace();
			}
		}
	}
	@Override
	public   void decode(String text) {
		if (text == null || "".equals(text)) {
			return;
		}
		IniFile ini = null;
		try {
			ini = new AdvancedIniFile();
			StringReader sr = new StringReader(text);
			IniFileReader reader = new IniFileReader(ini, sr);
			reader.read();
			sr.close();
			// Only the first section is read, matching encode, which writes one section named
			// after the value column.
			Map<String,Object> map = ini.getSection(0).getItems();
			decode(map);
			map.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			ini.clear();
		}

	}
	
	protected IniSection toSection(){
		IniSection ini = new AdvancedIniSection(tableCol());
		Map<String,ClassType> cols = readStorageColAndClass();
		Set<String> col = cols.keySet();
		for(String c : col){
			try {
				Object obj = BeanUtils.getMethodValue(this, c);
				if (obj != null) {
					// Zero integers and empty strings are left out, so after a later decode those
					// properties are not set and keep whatever value the object already held.
					if(obj instanceof Integer){
						if((Integer)obj !=0){
							ini.addItem(c, obj);
						}
					}else if(obj instanceof String){
						if(StringUtils.isNotEmpty((String)obj)){
							ini.addItem(c, ((String)obj).replaceAll("\\r\\t\\cM", ""));
						}
					}else{
						ini.addItem(c, obj);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ini;
	}
	
	@Override
	public  String encode() {
		IniFile ini = null;
		try {
			ini = new AdvancedIniFile();
			ini.addSection(toSection());
			return iniwrite.iniToString(ini);
		} finally{
			ini.clear();
		}
	}

	@Override
	public  void paserMap(Map map) {
		Object obj = map.get(tableCol());
		if (obj == null) {
			return;
		}
		decode(obj.toString());
	}

	
	public void inited() {
		
	}

	@Override
	public boolean fill() throws SQLException {
		StringBuilder sb = new StringBuilder();
		sb.append("select ").append(_readDefColKeyName()).append(',').append(tableCol());
		sb.append(" from ").append(tableName()).append(" where ")
				.append(_readDefColKeyName()).append(" = ?");
		// A null result means no row: a row holding only the key is inserted and false returned;
		// an empty map also returns false but inserts nothing.
		Map m = DB.dbNoCache.readNoCacheMap(sb.toString(),keyValue);
		if (m == null) {
			insert();
			return false;
		} else {
			if (m.size() == 0) {
				return false;
			}
			paserMap(m);
			m.clear();
		}
		return true;
	}
	
	@Override
	public void insert() throws SQLException{
		StringBuilder sb = new StringBuilder();
		sb.append("insert into ").append(tableName()).append('(').append(_readDefColKeyName()).append(')');
		sb.append(" values").append(" (?)");
		// Uses _readDefColKeyValue rather than keyValue, so the subclass must return the same key
		// that fill queried with.
		DB.dbNoCache.runInsertOrUpdateSQLNoCache(sb.toString(), _readDefColKeyValue());
	}

	@Override
	public long _readKey() {
		return _readDefColKeyValue();
	}
	
}

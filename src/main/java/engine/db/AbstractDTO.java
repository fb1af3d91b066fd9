/*
 * Base for objects persisted to a single table column, keyed by a long. flush hands the object to
 * NioDB.update together with its key name, key value, table and column. An AtomicBoolean keeps at
 * most one flush in flight per object: further calls are dropped until the update's listener
 * clears the flag. Subclasses supply the key, table, column and the encode and decode pair.
 */
package engine.db;

import engine.ini.IniFileWriter;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractDTO implements Serializable {

	protected static final String _defColKeyName = "uuid";
	
	protected static IniFileWriter iniwrite = new IniFileWriter(); 

	private AtomicBoolean flushing = new AtomicBoolean(false);
	
	protected void relaseFlushing() {
		this.flushing.set(false);
	}
	public void flush() {
		// If a flush is already pending this call does nothing; the flag stays set until NioDB
		// runs the listener.
		if (flushing.compareAndSet(false, true)) {
			NioDB.update(_readDefColKeyName(), _readDefColKeyValue(),
					tableName(), tableCol(), this, new NioDbListener() {
						@Override
						public void run(AbstractDTO dto) {
							dto.relaseFlushing();
						}
					});
		}
	}

	public void flush(final NioDbListener listener) {
		if (flushing.compareAndSet(false, true)) {
			NioDB.update(_readDefColKeyName(), _readDefColKeyValue(),
					tableName(), tableCol(), this, new NioDbListener() {
						@Override
						public void run(AbstractDTO dto) {
							dto.relaseFlushing();
							if (null != listener) {
								listener.run(dto);
							}
						}
					});
		}
	}
	
	protected abstract String _readDefColKeyName();
	
	protected abstract long _readDefColKeyValue();

	public abstract long _readKey();
	protected abstract String tableCol();

	protected abstract String tableName();
	public abstract String encode();
	public abstract void decode(String text);
	
	public abstract void paserMap(Map map);
	
	public abstract boolean fill() throws SQLException;
	
	public abstract void insert() throws SQLException;
}

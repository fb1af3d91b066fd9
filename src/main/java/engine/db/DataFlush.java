/*
 * Describes one pending write: the table, key column and key value, the target column names and
 * the DTO supplying their values, whether it is an insert or an update, and an optional listener
 * to call afterwards.
 */
package engine.db;

import engine.utils.BeanUtils;

public class DataFlush  {

	private  String tableName;
	private  String[] cols;
	private  String keyName;
	private  long keyValue;
	public  AbstractDTO data;
	
	private NioDbListener listener = null;
	
	
	/**
	 * 0 means update and 1 means insert, per _updateCode and _insertCode.
	 */
	private int act = 0;
	
	public static DataFlush newInstance(NioDbListener listener) {
		DataFlush d = new DataFlush();
		d.listener = listener;
		return d;
	}
	
	public static DataFlush newInstance(String keyName,long keyValue,String tableName,String cols,AbstractDTO datas,int act) {
		return newInstance(keyName, keyValue, tableName, cols, datas,act, null);
	}
	
	public static DataFlush newInstance(String keyName,long keyValue,String tableName,String cols,AbstractDTO datas,int act,NioDbListener listener) {
		DataFlush flush = new DataFlush();
		flush.keyName = keyName;
		flush.keyValue = keyValue;
		// A comma-separated cols string becomes several names, e.g. "a,b" gives [a, b]; a plain
		// name becomes a one-element array.
		if (cols.indexOf(',') != -1) {
			flush.cols = cols.split(",");
		}else {
			flush.cols = new String[]{cols};
		}
		flush.tableName = tableName;
		flush.data = datas;
		flush.setAct(act);
		flush.listener = listener;
		return flush;
	}

	
	/**
	 * Drops every reference so a reused instance carries nothing over; act keeps its value.
	 */
	public void release() {
		tableName = null;
		cols = null;
		keyName = null;
		keyValue = 0;
		data = null;
		listener = null;
	}
	
	public String[] readColName() {
		return cols;
	}
	
	public String readTableName() {
		return tableName;
	}
	
	public String readKeyName() {
		return keyName;
	}
	
	public long readKeyValue() {
		return keyValue;
	}
	
	public String readData() {
		if (data == null) {
			// A missing DTO is encoded as an empty string rather than null.
			return "";
		}
		return data.encode();
	}
	
	public Object readData(String col) {
		// Reads the DTO property named col through its getter.
		return BeanUtils.getMethodValue(data, col);
	}
	
	public void setAct(int act) {
		this.act = act;
	}
	
	public int getAct() {
		return act;
	}
	
	public void setListener(NioDbListener listener) {
		this.listener = listener;
	}
	
	public NioDbListener getListener() {
		return listener;
	}
	
	public boolean isListener() {
		return listener != null;
	}
	public  static final int _insertCode =1;
	public  static final int _updateCode =0;
	
}

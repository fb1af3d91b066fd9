/*
 * Static entry points that wrap a write, or a bare listener, in a DataFlush and pass it to
 * SQLExecuteAdapter.exec. The update and insert paths differ only in the code they pass,
 * _updateCode or _insertCode.
 */
package engine.db;

import engine.db.sql.SQLExecuteAdapter;

/**
 * 需要写入数据库的那些数据可以调用这个,直接写出去,不用添加什么lisetener;
 */
public class NioDB {
	public static void update(String keyName,long keyValue,String tableName,String colName,AbstractDTO data){
		// Same as the full overload, with no listener attached.
		NioDB.update(keyName, keyValue, tableName, colName, data,null);
	}
	// 0 表示更新
	public static void update(String keyName,long keyValue,String tableName,String colName,AbstractDTO data,NioDbListener dbListener){
		SQLExecuteAdapter.exec(DataFlush.newInstance(keyName, keyValue, tableName, colName, data,DataFlush._updateCode,dbListener));
	}
	public static void addListen(NioDbListener listen){
		// Queues a DataFlush that carries only the listener and no write.
		SQLExecuteAdapter.exec(DataFlush.newInstance(listen));
	}
	public static void insert(String keyName,long keyValue,String tableName,String colName,AbstractDTO obj){
		insert(keyName, keyValue, tableName, colName, obj,null);
	}
	// 1 表示插入
	public static void insert(String keyName,long keyValue,String tableName,String colName,AbstractDTO obj,NioDbListener dbListener){
		SQLExecuteAdapter.exec(DataFlush.newInstance(keyName, keyValue, tableName, colName, obj, DataFlush._insertCode,dbListener));
	}
}

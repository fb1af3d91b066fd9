/*
 * Type tags chosen by BeanUtils.setMethodValue, plus the converters it calls to turn any value
 * into the setter's parameter type by parsing its toString(). A null value becomes 0, "", false,
 * or a null Timestamp.
 */
package engine.utils;

import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicInteger;

public enum ClassType {
	
	INT,STR,LONG,TIME,SHORT,BYTE,AtomicINT,BOOLEAN;
	
	protected static int toInt(Object value) {
		if(value==null)return 0;
        return Integer.valueOf(value.toString());
    }
	
	protected static byte toByte(Object value) {
        // Narrowing goes through int, so "300" parses to 300 and becomes (byte) 44.
        return (byte) toInt(value);
    }

	protected static short toShort(Object value) {
        return (short) toInt(value);
    }
	
	protected static String toStr(Object value) {
		if(value==null)return "";
        return value.toString();
    }
	
	protected static long toLong(Object value) {
		if(value==null)return 0;
        return Long.valueOf(value.toString());
    }
	
	protected static Timestamp toTimestamp(Object value) {
		if(value==null)return null;
		return Timestamp.valueOf(value.toString());
    }
	protected static AtomicInteger toAtomicINT(Object value) {
		return new AtomicInteger(toInt(value));
    }

	protected static Boolean toBoolean(Object value) {
		if(value==null)return false;
		return Boolean.valueOf(value.toString());
    }
	
}

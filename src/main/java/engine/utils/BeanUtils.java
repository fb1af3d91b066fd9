/*
 * Reflection helpers that read or write a bean property by name through its public getX or setX
 * method. Each looked-up Method is cached in methodMap, keyed by the bean's class text plus the
 * accessor name, so later calls skip the lookup. getMethodValue and both setMethodValue forms
 * build the accessor name with toGetMethod or toSetMethod, fetch or cache the Method, then invoke
 * it, rethrowing any failure unchecked. The first setter form picks the parameter type from the
 * value's runtime type. The second takes a ClassType and converts the value with ClassType's
 * helpers first.
 */
package engine.utils;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicInteger;

public class BeanUtils extends org.apache.commons.beanutils.BeanUtils {
    /**
     * The key is Class.toString() plus the method name, e.g. "class pkg.Player" + "getLevel";
     * getter and setter entries share this map.
     */
    private static GConcurrentHashMap<String, Method> methodMap = new GConcurrentHashMap<String, Method>();

    public static Object getMethodValue(Object bean, String name) {
        try {
            String mn = toGetMethod(name);
            Method method = methodMap.get(bean.getClass() + mn);
            if (method == null) {
                // Class.getMethod finds public methods only, inherited ones included.
                method = bean.getClass().getMethod(mn,new Class[0]);
                methodMap.put(bean.getClass() + mn, method);
            }
            return method.invoke(bean, new Object[0]);
        } catch (Exception e) {
            // Lookup failures and exceptions thrown by the getter itself (wrapped by invoke) are
            // rethrown as RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public static void setMethodValue(Object bean, String f, Object value) {
        try {
            String col = toSetMethod(f);
            Method method = methodMap.get(bean.getClass() + col);
            // The setter's parameter type follows the value's runtime type; a null value matches
            // no branch and reaches value.getClass() below, whose NullPointerException is wrapped
            // like any other failure.
            if (value instanceof Integer) {
                if (method == null) {
                    method = bean.getClass().getMethod(col, new Class[]{int.class});
                    methodMap.put(bean.getClass() + col, method);
                }
                method.invoke(bean, new Object[]{value});
            } else if (value instanceof String) {
                if (method == null) {
                    method = bean.getClass().getMethod(col, new Class[]{String.class});
                    methodMap.put(bean.getClass() + col, method);
                }
                method.invoke(bean, new Object[]{value});
            } else if (value instanceof Byte) {
                if (method == null) {
                    method = bean.getClass().getMethod(col, new Class[]{byte.class});
                    methodMap.put(bean.getClass() + col, method);
                }
                method.invoke(bean, new Object[]{value});
            } else if (value instanceof Short) {
                if (method == null) {
                    method = bean.getClass().getMethod(col, new Class[]{short.class});
                    methodMap.put(bean.getClass() + col, method);
                }
                method.invoke(bean, new Object[]{value});
            } else if (value instanceof Timestamp) {
                if (method == null) {
                    method = bean.getClass().getMethod(col, new Class[]{Timestamp.class});
                    methodMap.put(bean.getClass() + col, method);
                }
                method.invoke(bean, new Object[]{value});
            } else {
                // Long, Boolean and other types are not handled in this form; the ClassType
                // overload covers LONG and BOOLEAN.
                throw new RuntimeException("not suppor type " + value.getClass());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The value is converted with ClassType's helpers before the call, so a string such as "12"
     * can feed an int setter.
     */
    public static void setMethodValue(Object bean, String col, ClassType t, Object value) {
        try {
            col = toSetMethod(col);
            Method method = methodMap.get(bean.getClass() + col);
            switch (t) {
            	case INT:
            		if (method == null) {
            			method = bean.getClass().getMethod(col, new Class[]{int.class});
            			methodMap.put(bean.getClass() + col, method);
            		}
            		method.invoke(bean, new Object[]{ClassType.toInt(value)});
            		break;
            	case STR:
            		if (method == null) {
            			method = bean.getClass().getMethod(col, new Class[]{String.class});
            			methodMap.put(bean.getClass() + col, method);
            		}
            		method.invoke(bean, new Object[]{ClassType.toStr(value)});
            		break;
            	case LONG:
            		if (method == null) {
            			method = bean.getClass().getMethod(col, new Class[]{long.class});
            			methodMap.put(bean.getClass() + col, method);
            		}
            		method.invoke(bean, new Object[]{ClassType.toLong(value)});
            		break;
            	case TIME:
            		if (method == null) {
            			method = bean.getClass().getMethod(col, new Class[]{Timestamp.class});
            			methodMap.put(bean.getClass() + col, method);
            		}
            		method.invoke(bean, new Object[]{ClassType.toTimestamp(value)});
            		break;
            	case SHORT:
            		if (method == null) {
            			method = bean.getClass().getMethod(col, new Class[]{short.class});
            			methodMap.put(bean.getClass() + col, method);
            		}
            		method.invoke(bean, new Object[]{ClassType.toShort(value)});
            		break;
            	case BYTE:
            		if (method == null) {
            			method = bean.getClass().getMethod(col, new Class[]{byte.class});
            			methodMap.put(bean.getClass() + col, method);
            		}
            		
            		method.invoke(bean, new Object[]{ClassType.toByte(value)});
            		break;
            	case AtomicINT:
            		if (method == null) {
            			method = bean.getClass().getMethod(col, new Class[]{AtomicInteger.class});
            			methodMap.put(bean.getClass() + col, method);
            		}
            		method.invoke(bean, new Object[]{ClassType.toAtomicINT(value)});
            		break;
            	case BOOLEAN:
            		if (method == null) {
            			// BOOLEAN looks up a setter taking the boxed Boolean, while the numeric
            			// cases look up primitive parameters.
            			method = bean.getClass().getMethod(col, new Class[]{Boolean.class});
            			methodMap.put(bean.getClass() + col, method);
            		}
            		method.invoke(bean, new Object[]{ClassType.toBoolean(value)});
            		break;
            	default:
            		throw new RuntimeException("not case ClassType : "+t);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }


    }

    public static String toGetMethod(String s) {
        char[] ch = s.toCharArray();
        // Subtracting 32 turns a lowercase ASCII letter into uppercase, so "level" becomes
        // "getLevel"; an empty name throws ArrayIndexOutOfBoundsException, and an already
        // capitalised name is shifted too, e.g. 'L' (76) becomes ',' (44).
        ch[0] -= 32;
        return "get" + String.valueOf(ch);
    }

    public static String toSetMethod(String s) {
        char[] ch = s.toCharArray();
        // Same capitalisation rule as toGetMethod: "level" becomes "setLevel".
        ch[0] -= 32;
        return "set" + String.valueOf(ch);
    }


}

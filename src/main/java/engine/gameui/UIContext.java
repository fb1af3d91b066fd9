package engine.gameui;

import engine.utils.GConcurrentHashMap;

import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;
import org.apache.velocity.tools.ToolContext;
import org.apache.velocity.tools.ToolManager;

/**
 * 
 * 代替velocity内置的VelocityContext类。
 */
public class UIContext extends VelocityContext {

	/**
	 * Values from put and get are kept here, one map per context.
	 */
	private GConcurrentHashMap<String, Object> context = null;
	/**
	 * Set by init() and shared by every context. It stays null until init runs, so internalGet
	 * throws NullPointerException before then.
	 */
	private static Map<String, Object> staticContext = null;
	
	public UIContext() {
		this(null,null);
		}

	public UIContext( final Map context ) {		
		this(context,null);
	}

	public UIContext( final Context innerContext ) {
		this(null,innerContext);
	}
	/**
	 * Creates a context wrapping the supplied inner context, backed by a new empty map.
	 *
	 * @param context ignored
	 * @param innerContext The inner context to wrap, may be null
	 **/
	public UIContext( final Map context, final Context innerContext )
	{
		// The Map argument is ignored; each context starts with an empty map.
		super(innerContext);
		this.context = new GConcurrentHashMap<String, Object>();
	}

	public Object internalGet(String key)
	{
		// Toolbox entries are checked first, so a tool name shadows a value put under the same
		// key.
		Object obj = staticContext.get(key);
		if(obj != null) return obj;
		return context.get(key);			
	}
	
	/**
	 * Simple internal put method that puts the object into the context.
	 *
	 * 用户对VelocityContext的put、get、remove等的覆盖会作用到此方法上。
	 */
	public Object internalPut(String key, final Object value)		
	{
		return context.put(key,value);
	}

	/**
	 * Internal method for the context to determine if it contains a
	 * key.
	 *
	 * @param key The key to check.
	 * @return Return <code>true</code> if the key is in the context,
	 * otherwise <code>false</code>.
	 */
	public boolean internalContainsKey( final Object key )
	{
		// Only put values are checked, not toolbox entries.
		return context.containsKey(key);
	}

	/**
	 * Not supported; always throws.
	 */
	public Object[] internalGetKeys()
	{
		throw new RuntimeException("not suport method internalGetKeys");
	}

	/**
	 * Internal method to remove and objects for the context..
	 *
	 * @return Previous value for the key
	 */
	public Object internalRemove( final Object key )
	{
		return context.remove(key);		
	}

	/**
	 * Not supported; always throws.
	 */
	@Override
	public Object clone()
	{
		throw new RuntimeException("not suport method clone");
	}
    
    public void clear(){
    	context.clear();
    }
    
    /**
     * Must run before any context is read. Calling it again replaces the toolbox for all contexts.
     */
    public static void init(String toolBoxPath) throws Exception{
    	ToolManager manager = new ToolManager(false);
		manager.configure(toolBoxPath);
		ToolContext toolbox = manager.createContext();
		staticContext = toolbox.getToolbox();
    }
}

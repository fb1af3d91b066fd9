/*
 * Sets up the Velocity engine once and renders templates into strings. init must run first: it
 * configures the template root and fills UIContext's shared toolbox, which every UIContext lookup
 * checks before its own map. parserTemplate then builds a fresh UIContext for each call from
 * key/value pairs, merges the named template, and clears the context afterwards.
 */
package engine.gameui;

import engine.Config;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Properties;

import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * 使用Velocity模板引擎，创建模板解析类UIContext，并将数据置于其中，生成指定视图文件。
 */
public class VelocityParser {
	private static final String _default_encode = "UTF-8";
	
	public static void init()
	{
		try {
			Properties props = new Properties();		
			// Settings come from res/config/velocity.properties, but the loader path is always
			// overridden to res/vm under the root path, so template names are relative to that
			// folder.
			props.load(new FileReader(Config.getRootPath() + "/res/config/" + "velocity.properties"));
			props.put("file.resource.loader.path", Config.getRootPath() +"/res/vm/");
            Velocity.init(props);
			UIContext.init(Config.getRootPath() +"/res/config/velocity-toolbox.xml");
			System.out.println("velocity inited.");
		} 
		catch (Exception e) {
			System.out.println("error: init velocity error ");
			e.printStackTrace();
		}
	}

	/***//**
	 * 加载宏文件
	 * @param props Properties
	 */
	private static void loadMacro(Properties props) {
	    props.put("velocimacro.library.autoreload", "true");
		props.put("velocimacro.library", Config.getRootPath() + "\\res\\config\\VM_wml_library.vm");
        props.put("velocimacro.permissions.allow.inline", "true");  //宏定义可以内嵌到模板文件
        props.put("velocimacro.permissions.allow.inline.to.replace.global", "false"); //内嵌的宏定义可以替换相同名字的宏
        props.put("velocimacro.permissions.allow.inline.local.scope", "false"); //内嵌的宏定义只是在其定义的文件起作用，在其他导入的文件中不起作用；为false时，在其他的文件内也有效果。	
        props.put("velocimacro.context.localscope", "false");   //布尔值，默认为false。当设置为true时，内嵌的宏不会污染全局的上下文，用于多线程情况
	} 

	/**
	 * 统一的模板处理方法，该方法参数不定长，所有参数被分成两部分，第一部分为模板的文件名，后一部分是参变量对的形式
	 * 参变量以成对的形式出现，
	 * 例如  parserTemplate("dynamic.vm","name","张三","age","20" ,"sex","男")
	 * 其中VM模板如下：王五 <br> $age $sex，姓名：$name，年龄：$age, 性别：$sex <br>
	 * @param objects Object
	 * @throws ResourceNotFoundException
	 * @throws ParseErrorException
	 * @throws MethodInvocationException
	 * @throws IOException
	 * @throws Exception
	 * @return String
	 */
	public static String parserTemplate(String file, Object... objects) throws ResourceNotFoundException,
			ParseErrorException,
			MethodInvocationException, IOException,
			Exception {
		StringWriter writer = new StringWriter();
		UIContext context = null;
		try {
			context = new UIContext();
			// Arguments must come in key/value pairs with String keys: ("abc", "x") puts abc=x. A
			// key equal to a toolbox name is shadowed, because UIContext.internalGet checks the
			// toolbox first.
			for (int i = 0; i < objects.length; i += 2)
				context.put((String) objects[i], objects[i + 1]);
			Velocity.mergeTemplate(file, _default_encode, context, writer);
			writer.flush();			
			return writer.toString();
		} finally {
			if (context != null)
				context.clear();
			if (writer != null)
				writer.close();
		}
	}

	/***//**
	 * 测试方法
	 * @param args String[]
	 */
	public static void main(String[] args) {
		try {
			init();
			String result = parserTemplate("test.vm", "abc","哈哈哈");
			System.out.println(" template : " + result);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}

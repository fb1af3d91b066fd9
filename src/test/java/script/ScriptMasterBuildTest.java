/*
 * Checks that building the master handler from a folder under the data path registers one handler
 * per .java file and skips other files, by reading the generated MasterHandler.java afterwards.
 */
package script;

import static org.junit.Assert.assertEquals;

import engine.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class ScriptMasterBuildTest {

	@Test
	public void registersEachJavaFileOfTheFolder() throws Exception {
		File dir = new File(Config.getDataPath(), "target/test-handlers");
		// Clearing the folder first keeps files left from earlier runs out of the count of two.
		FileUtils.deleteDirectory(dir);
		dir.mkdirs();
		for (String name : new String[] { "LoginHandler.java", "ShopHandler.java", "notes.txt" }) {
			new File(dir, name).createNewFile();
		}
		ScriptMasterBuild.buildMasterMain("target/test-handlers");
		List<String> registered = new ArrayList<String>();
		for (String line : FileUtils.readLines(new File(Config.getDataPath(), "res/scripts/handlers/MasterHandler.java"), "UTF-8")) {
			if (line.startsWith("ScriptHandler.registerScriptHandler(")) {
				registered.add(line);
			}
		}
		// Sorting removes any dependence on the order in which the directory listing returns
		// files.
		registered.sort(null);
		assertEquals(2, registered.size());
		assertEquals("ScriptHandler.registerScriptHandler(new LoginHandler());", registered.get(0));
		assertEquals("ScriptHandler.registerScriptHandler(new ShopHandler());", registered.get(1));
	}
}

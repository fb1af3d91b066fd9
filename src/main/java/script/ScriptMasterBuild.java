/*
 * Generates MasterHandler.java by copying up to 50 lines of a template file and, after the
 * template's main-method line, inserting one ScriptHandler.registerScriptHandler(new X()); line
 * per .java file found. Sources are one path under the data path when scriptPath is given,
 * otherwise every subdirectory of the handlers folder. The output file is overwritten on each run.
 */
package script;

import engine.Config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;

import org.apache.commons.lang.StringUtils;

/**
 * 脚本主类构建,主要读取handlers目录下所有java文件,写入到MasterHandler.java文件中
 */
public class ScriptMasterBuild {
	/**
	 * Only the direct subdirectories of this folder are scanned; .java files placed directly in it
	 * are not registered.
	 */
	private static File SCRIPT_FOLDER_HANDLERS = new File(Config.getDataPath(), "/res/scripts/handlers");
	private static File masterDemoFile = new File(Config.getDataPath(), "res/scripts/handlers/MasterHandler_demo.demo");
	private static File masterHandlerFile = new File(Config.getDataPath(),"/res/scripts/handlers/MasterHandler.java");

	/**
	 * 构造主要类
	 */
	public static void buildMasterMain(String scriptPath) {
		File[] dirs=null;
		if(!StringUtils.isEmpty(scriptPath)){
			File scriptF=new File(Config.getDataPath(), scriptPath);
			if(!scriptF.exists()) {
				System.out.println(new StringBuilder("scriptPath:")
				.append(scriptPath).append(" is not exists ,compile stop!").toString());
				return;
			}
			dirs=new File[]{scriptF};
		}else{
			dirs = SCRIPT_FOLDER_HANDLERS.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			});
		}
		try {
			LineNumberReader lnr = new LineNumberReader(new InputStreamReader(
					new FileInputStream(masterDemoFile)));
			BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(masterHandlerFile)));

			String line = null;
			//只读取50行
			for (int i = 50; i > 0 && (line = lnr.readLine()) != null; i--) {
				fw.write(line);
				fw.newLine();
				// The match uses endsWith, so indentation before the signature is fine, but
				// trailing spaces prevent the insertion; every matching line gets its own copy of
				// the registrations.
				if (line.endsWith("public static void main(String[] args) {")) {
					fw.newLine();
					for(int j=0;j<dirs.length;j++){
						writeAllScriptInDirectory(dirs[j], fw);
						fw.newLine();
					}
				}
			}
			lnr.close();
			fw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 写入所有脚本信息到主类
	 * 
	 * @param dir
	 * @throws IOException 
	 */
	private static void writeAllScriptInDirectory(File dir, BufferedWriter fw)
			throws IOException {
		if(dir==null){
			return;
		}
		// Only the directory's own files are listed, without descending into nested folders.
		if(dir.isDirectory()){
			File[] hf = dir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".java");
				}
			});
			String wl = null;
			String fileName =null;
			for(int i=0;i<hf.length;i++){
				fileName = hf[i].getName();
				// For example "LoginHandler.java" becomes "LoginHandler", giving the line
				// ScriptHandler.registerScriptHandler(new LoginHandler()); so each class needs an
				// accessible no-arg constructor.
				fileName = fileName.substring(0, fileName.lastIndexOf(".java"));
				wl = new StringBuilder("ScriptHandler.registerScriptHandler(new ").append(fileName).append("());").toString();
				fw.write(wl);
				fw.newLine();
			}
		}else{
			// A path that is neither a directory nor a .java file writes nothing.
			if(dir.isFile() && dir.getName().endsWith(".java")){
			    String fName = dir.getName();
				fName = fName.substring(0, fName.lastIndexOf(".java"));
				String wl = new StringBuilder("ScriptHandler.registerScriptHandler(new ").append(fName).append("());").toString();
				fw.write(wl);
				fw.newLine();
			}
		}
	}
	
	/**
	 * Passing null rebuilds from all handler subdirectories.
	 */
	public static void main(String[] args){
		System.out.println("init buildMasterMain file...");
		ScriptMasterBuild.buildMasterMain(null);
		System.out.println("end buildMasterMain file...");
	}
}

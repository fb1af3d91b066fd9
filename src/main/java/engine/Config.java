/*
 * Loads server-wide settings in its static initializer, which runs on first use of this class. It
 * reads res/dbconf/config.properties under the working directory, builds one DataSource per
 * numbered db block, then loads the static and dynamic XML game configs. Other classes then get
 * data sources, connections, caches and property values through static getters. The IP filter and
 * bad-name list are filled only when initIp and initBadName are called; until then checkIp matches
 * nothing and checkName returns null. A failure while reading the properties or building a data
 * source ends in a RuntimeException, which leaves the class unusable.
 */
package engine;

import engine.cache.Cache;
import engine.cache.CacheProvider;
import engine.cache.EhCacheProvider;
import engine.db.JavaGGDataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class Config {

	public static String cache_30_min = "30_min";

	static Logger log = Logger.getLogger(Config.class);
	static   Map<String, Object> map = new HashMap<String, Object>(); 
	/**
	 * Every path below is resolved against the process working directory, so the server must be
	 * started from the directory that holds res/.
	 */
	private static String webroot = System.getProperty("user.dir");
	private static File rootFile = new File(Config.webroot);
	private static File dataFile = null;
	private static PropertiesConfiguration configProperties = new PropertiesConfiguration();
	private final static CacheProvider cacheProvider = new EhCacheProvider();
	/**
	 * Slots are indexed by each block's dbN.name value, not by N, so only names 0 and 1 fit; DB
	 * and CDB both read slot 0.
	 */
	private static DataSource[] dataSources = new DataSource[2];
	public static boolean threadRunFlag = true;
	public static int max_online_count = 1500;
	
	public static String _serverName = null;
	
	public static XMLConfiguration static_config = null;
	public static XMLConfiguration dynamic_config = null;
	public static int serverId = 0;
		
	static {
		try {
			configProperties.setFile(new File(Config.webroot
					+ "/res/dbconf/config.properties"));
			configProperties.load();
			log.info("cache init finshed \n db init start...");

			// Scans db1 through db4 and stops at the first number with no dbN.jdbc. keys, so with
			// db1 and db3 present, db3 is never read.
			for (int i = 1; i < 5; i++) {
				Properties cp_props = new Properties();

				for (Iterator it = configProperties.getKeys(); it.hasNext();) {
					String skey = (String) it.next();
					if (skey.startsWith("db" + i + ".jdbc.")) {
						// Strips the nine-character dbN.jdbc. prefix, e.g. db1.jdbc.jdbcUrl
						// becomes jdbcUrl, which BeanUtils.populate then maps onto setJdbcUrl.
						String name = skey.substring(9);
						cp_props.put(name, configProperties.getString(skey));
					}
				}
				if (cp_props.size() == 0) {
					break;
				}
				log.info(cp_props);
				int dbname = Integer.parseInt(configProperties
						.getString("db" + i + ".name"));
				// The class named by dbN.data_source_provider needs a public no-argument
				// constructor and must implement DataSource; JavaGGDataSource fits through its
				// jdbcUrl, user and password setters.
				dataSources[dbname] = (DataSource) Class.forName(
						configProperties.getString("db" + i
								+ ".data_source_provider")).newInstance();
				BeanUtils.populate(dataSources[dbname], cp_props);
				log.info(configProperties.getString("db" + i + ".name")
						+ " init finshed");
			}
			// Runs after the data sources exist; its own failures are only printed, leaving the
			// XML configs null and serverId at 0.
			initGameConfig();
			log.info("init end.");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Unabled to init config.properties...");
		}

	}

	public static DataSource getDataSource(int index) {
		return dataSources[index];
	}

	public static File getDataPath() {
		// Resolved once and cached: if res/scripts/handlers exists under the working directory,
		// that directory is the data root, otherwise the datapack_root property is taken relative
		// to its parent.
		if (dataFile == null) {
			File data = new File(getRootPathFile(), "res/scripts/handlers");
			if (data.exists()) {
				dataFile = getRootPathFile();
			} else {
				dataFile = new File(getRootPathFile().getParentFile(),
						getResKey("datapack_root"));
			}
		}
		return dataFile;
	}

	public static String getRootPath() {
		return webroot;
	}

	public static File getRootPathFile() {
		return rootFile;
	}

	public final static Cache getCache(String name) {
		return getCache(name, 0);
	}

	public final static Cache getCache(String name, int cacheNo) {
		return cacheProvider.buildCache(name);
	}

	public final static Connection getConnection(int index)
			throws SQLException {
		return dataSources[index].getConnection();
	}

	/**
	 * Only JavaGGDataSource pools are drained; other DataSource types and empty slots are skipped,
	 * since instanceof is false for null.
	 */
	public final static void closeDataSource() {
		for (DataSource ds : dataSources) {
			if (ds instanceof JavaGGDataSource) {
				((JavaGGDataSource) ds).closeAllConnection();
			}
		}
	}

	public static String getResKey(String key) {
		return configProperties.getString(key);
	}

	/**
	 * Rereads config.properties in place; data sources already built and the cached data path keep
	 * their old values.
	 */
	public static void reflushResCache() {
		try {
			configProperties.reload();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static Object getGameConfig(String key) {
		return map.get(key);
	}
	
	public static int getGameConfigInt(String key) {
		// Parses via toString, so a stored 42 or "42" both give 42; a missing key throws
		// NullPointerException.
		return Integer.parseInt(map.get(key).toString());
	} 
	
	public static void initGameConfig(){
		try {
			static_config = new XMLConfiguration(Config.webroot + "/res/config/static.xml");
			dynamic_config = new XMLConfiguration(Config.webroot + "/res/config/dynamic.xml");
			String sn =  getResKey("serverName");
			// serverId comes from the serverName property, so that value must be numeric;
			// otherwise the exception is printed and serverId stays 0.
			serverId = Integer.parseInt(sn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getStaticConfigInt(String key) {
		// No default is passed, so a missing key makes getInt throw.
		return static_config.getInt(key);
	} 
	
	public static int getDynamicConfigInt(String key) {
		return dynamic_config.getInt(key);
	}
	
	public static String getStaticConfig(String key) {
		// A missing key yields an empty string here, whereas getDynamicConfigValue returns null in
		// the same case.
		return static_config.getString(key, "");
	}
	
	public static String getDynamicConfig(String key) {
		return dynamic_config.getString(key, "");
	}
	
	public static void initMap(int mapId){
		
		
	}
	public static final void init(){
		try {
			// Reads the same serverName property that initGameConfig parses into serverId.
			_serverName =  getResKey("serverName");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static Map<String,Object> ipFilter = new ConcurrentHashMap<String,Object>();
	
	public static final  Object _obj = new Object();
	public static void initIp(){
		String ipFile = getResKey("ipfile");
		Map<String,Object> ips = new ConcurrentHashMap<String,Object>();
		try {
			List<String>  list = IOUtils.readLines(new FileReader(ipFile));
			for(String s:list){
				int i= s.lastIndexOf(".");
				ips.put(s.substring(0,i), _obj);
			}
			// The new map replaces the old one only after every line is parsed; a line without a
			// dot throws in substring, so the previous filter is kept.
			ipFilter = ips;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs even when reading fails, so the 192.168.1 prefix is always present.
			ipFilter.put("192.168.1", _obj);
		}
	}
	
	private static String[] badName = new String[0];
	public static void initBadName(){
		try {
			// badname.txt is appended directly to the game_config value, so that value must end
			// with a path separator.
			List<String> list = IOUtils.readLines(new FileReader(getResKey("game_config") + "badname.txt"));
			badName = new String[list.size()];
			list.toArray(badName);
		} catch (FileNotFoundException e) {
			// A missing file keeps the previous list, which starts empty.
			log.error("error not found badname.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Substring match: returns the first listed word found anywhere in name, or null when none is
	 * found.
	 */
	public static String checkName(String name) {
		for (String s : badName) {
			if (name.indexOf(s) != -1) {
				return s;
			}
		}
		return null;
	}
	
	/**
	 * Exact key lookup, so callers pass the three-part prefix as stored by initIp, not a full
	 * address.
	 */
	public static boolean checkIp(String ip){
		return ipFilter.containsKey(ip);
	}
	
	
	public static int getDynamicNoteSize(String key){
		return dynamic_config.getList(key).size();
	}
	
	public static List getDynamicConfigList(String key) {
		return dynamic_config.getList(key);
	}

	public static String  getDynamicConfigValue(String key) {
		return dynamic_config.getString(key);
	}

	
	/**
	 * Manual check of dynamic.xml: reloads both XML configs and prints the selfPay pay entries.
	 */
	public static void main(String args[]) {
		initGameConfig();

		Object prop = dynamic_config.getProperty("selfPay.pay.name");
		

		if (prop instanceof Collection) {
			System.out.println("Number of tables: "
					+ ((Collection) prop).size());
		}
 
		System.out.println("Number of tables: "
				+ dynamic_config.getList("selfPay.pay(0).money").toString());

		dynamic_config.configurationsAt("selfPay");
		
		
		
	}

}

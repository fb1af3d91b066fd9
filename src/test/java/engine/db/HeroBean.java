/*
 * A test data object holding one hero's four fields, encoded as text in column data of a table
 * keyed by column uuid. readStorageColAndClass tells the base class each field's name and type,
 * and toString gives the form that tests compare.
 */
package engine.db;

import engine.utils.ClassType;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/** A data object of the tests: one hero kept as INI text in the column "data". */
public class HeroBean extends AbstractBeanDTO {
	private int level;
	private String name;
	private long gold;
	private Timestamp born;

	public HeroBean() {
		// Uses table HeroDto with uuid 0; the value constructor builds on this one.
		this("HeroDto", 0);
	}

	public HeroBean(String tableName, long uuid) {
		// Passes the base class the table, the text column "data", the key column "uuid" and the
		// key value.
		super(tableName, "data", "uuid", uuid);
	}

	public HeroBean(int level, String name, long gold, Timestamp born) {
		this();
		this.level = level;
		this.name = name;
		this.gold = gold;
		this.born = born;
	}

	@Override
	protected Map<String, ClassType> readStorageColAndClass() {
		// A LinkedHashMap keeps the columns in the order they are put.
		Map<String, ClassType> cols = new LinkedHashMap<String, ClassType>();
		cols.put("level", ClassType.INT);
		cols.put("name", ClassType.STR);
		cols.put("gold", ClassType.LONG);
		cols.put("born", ClassType.TIME);
		return cols;
	}

	@Override
	protected long _readDefColKeyValue() {
		// The key value comes from the base class field set in the constructor or by setKeyValue.
		return keyValue;
	}

	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public long getGold() { return gold; }
	public void setGold(long gold) { this.gold = gold; }
	public Timestamp getBorn() { return born; }
	public void setBorn(Timestamp born) { this.born = born; }

	@Override
	public String toString() {
		// Level 12, name Ann and gold 5000000000 give "12,Ann,5000000000," followed by the
		// timestamp.
		return level + "," + name + "," + gold + "," + born;
	}
}

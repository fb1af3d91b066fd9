/*
 * A row of table Item, since tableName strips "Pojo" from "ItemPojo", cached under its owner's
 * uuid as a string. Its filter supplies the row test behind CdbTest's querySelf and stats.
 */
package engine.db;

import java.util.LinkedHashMap;
import java.util.Map;

/** A row of the tests' table Item, owned by a numeric uuid. */
public class ItemPojo extends Pojo {
	private int uuid;
	private String name;
	private int count;

	/**
	 * Rows loaded as beans need the no-argument constructor.
	 */
	public ItemPojo() {
	}

	public ItemPojo(int uuid, String name, int count) {
		this.uuid = uuid;
		this.name = name;
		this.count = count;
	}

	@Override
	public Map<String, Object> listInsertableFields() {
		// Lists uuid, name and count but not id, which the table fills in on insert.
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("uuid", uuid);
		fields.put("name", name);
		fields.put("count", count);
		return fields;
	}

	@Override
	public String readUuidKey() {
		// Uuid 1 becomes the key "1" that CdbTest passes to each call.
		return String.valueOf(uuid);
	}

	/** Matches the rows holding at least values[0]. */
	@Override
	public int filter(String sql, Object[] values) {
		// Ignores sql and uses only values[0] as an Integer: with values {5}, count 5 gives 1 and
		// count 4 gives 0, which matches "count>=?".
		return count >= (Integer) values[0] ? 1 : 0;
	}

	public int getUuid() { return uuid; }
	public void setUuid(int uuid) { this.uuid = uuid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
}

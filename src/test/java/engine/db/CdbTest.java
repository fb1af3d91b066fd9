/*
 * Tests the per-user cached row layer CDB.cdb on table Item. The rows() setup gives user 1 five
 * rows and user 2 one row. Reads, queries, updates and deletes are each run as user 1 and must
 * touch only that user's rows. assertRows then checks the result twice: first as held in the
 * cache, then as reloaded from the database after that user's cache is cleaned.
 */
package engine.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CdbTest {
	private final _CBase cdb = CDB.cdb;
	private int sword, shield, potion, ring, bow, otherSword;

	@Before
	public void rows() throws SQLException {
		// The table is recreated before each test, so each test starts from the same six rows.
		DB.dbNoCache.runInsertOrUpdateSQLNoCache("drop table if exists Item");
		DB.dbNoCache.runInsertOrUpdateSQLNoCache(
				"create table Item (id int auto_increment primary key, uuid int, name varchar(32), count int)");
		// Both users' cached rows are dropped, so rows from an earlier test cannot answer this
		// test's reads.
		_CBase.cleanUserCache(ItemPojo.class, 1);
		_CBase.cleanUserCache(ItemPojo.class, 2);
		// Each insert returns the new row's id, which the tests then use as the key.
		sword = cdb.insert(new ItemPojo(1, "sword", 5));
		shield = cdb.insert(new ItemPojo(1, "shield", 2));
		potion = cdb.insert(new ItemPojo(1, "potion", 0));
		ring = cdb.insert(new ItemPojo(1, "ring", 7));
		bow = cdb.insert(new ItemPojo(1, "bow", 3));
		// Same name as user 1's sword but owned by user 2, so no user-1 call may see or change it.
		otherSword = cdb.insert(new ItemPojo(2, "sword", 9));
	}

	/** name:count of the rows, by id. */
	private static String format(List<ItemPojo> rows) {
		List<ItemPojo> sorted = new ArrayList<ItemPojo>(rows);
		// Sorting by id makes the string independent of the order in which the cache or the
		// database returns rows.
		Collections.sort(sorted, (a, b) -> a.getId() - b.getId());
		StringBuilder sb = new StringBuilder();
		for (ItemPojo row : sorted) {
			sb.append(sb.length() > 0 ? "," : "").append(row.getName()).append(':').append(row.getCount());
		}
		return sb.toString();
	}

	/** The user's rows, from the cache, then from the database. */
	private void assertRows(String expected, int uuid) throws SQLException {
		// Every id is above 0, so this lists all of the user's rows.
		assertEquals(expected, format(cdb.querySimple(ItemPojo.class, "where id>?", "" + uuid, 0)));
		// With the cache emptied, the second query must load from the database, so a change that
		// reached only the cache would fail here.
		_CBase.cleanUserCache(ItemPojo.class, uuid);
		assertEquals(expected, format(cdb.querySimple(ItemPojo.class, "where id>?", "" + uuid, 0)));
	}

	@Test
	public void readsAnswerFromTheUsersOwnRows() throws SQLException {
		assertEquals("sword", cdb.read(ItemPojo.class, "1", sword).getName());
		// The id exists, but under uuid "1" it is not found, because the row belongs to user 2.
		assertNull(cdb.read(ItemPojo.class, "1", otherSword));
		assertEquals(shield, cdb.readOne(ItemPojo.class, "where name=?", "1", "shield").getId());
		assertEquals(potion, cdb.readSimple(ItemPojo.class, "where count<?", "1", 1).getId());
		assertEquals(sword, cdb.readCommon(ItemPojo.class, "where name=? and count=?", "1", "sword", 5).getId());
		// Only user 2's sword has count 9, so user 1 gets null.
		assertNull(cdb.readCommon(ItemPojo.class, "where name=? and count=?", "1", "sword", 9));
		assertEquals("sword:5,potion:0",
				format(cdb.queryCommon(ItemPojo.class, "where name=? or count=?", "1", "potion", 5)));
		assertEquals("sword:5,ring:7",
				format(cdb.queryCommon(ItemPojo.class, "where name=? and count=? or count>?", "1", "sword", 9, 4)));
		assertEquals("sword:5,ring:7", format(cdb.querySimple(ItemPojo.class, "where count>?", "1", 4)));
		// querySelf tests each row with ItemPojo.filter; count>=5 keeps sword 5 and ring 7, which
		// is why stats counts 2.
		assertEquals("sword:5,ring:7", format(cdb.querySelf(ItemPojo.class, "count>=?", "1", 5)));
		assertEquals(2, cdb.stats(ItemPojo.class, "count>=?", "1", 5));
	}

	@Test
	public void updatesReachCacheAndDatabase() throws SQLException {
		assertEquals(1, cdb.updateKey(ItemPojo.class, "set count=? where id=?", "1", 6, sword));
		// Renames the sword, found by its id, to blade.
		assertEquals(1, cdb.updateKeyOne(ItemPojo.class, "name", "blade", "1", sword));
		ItemPojo amulet = new ItemPojo(1, "amulet", 1);
		amulet.setId(ring);
		// The amulet carries ring's id, so this call rewrites that row as amulet with count 1.
		assertEquals(1, cdb.update(amulet));
		assertEquals(1, cdb.updateCommon(ItemPojo.class, "set count=? where name=? and count=?", "1", 4, "shield", 2));
		assertEquals(1, cdb.updateSimple(ItemPojo.class, "set count=? where name=?", "1", 8, "potion"));
		assertEquals(1, cdb.updateOne(ItemPojo.class, "set name=? where name=?", "1", "elixir", "potion"));
		// Bow's count goes from 3 to 0 and one row is reported.
		assertEquals(1, cdb.updateDecOrAddIntValue(ItemPojo.class, "count", -3, "1", bow));
		// Taking 1 more from 0 reports 0 rows, and the expected rows below keep bow at 0.
		assertEquals(0, cdb.updateDecOrAddIntValue(ItemPojo.class, "count", -1, "1", bow));
		assertRows("blade:6,shield:4,elixir:8,amulet:1,bow:0", 1);
		// User 2's sword is unchanged after all of user 1's updates.
		assertRows("sword:9", 2);
	}

	@Test
	public void deletesReachCacheAndDatabase() throws SQLException {
		assertEquals(1, cdb.deleteKey(ItemPojo.class, "1", sword));
		assertEquals(1, cdb.deleteOne(ItemPojo.class, "where name=?", "1", "shield"));
		// Only ring, with count 7, is above 6.
		assertEquals(1, cdb.deleteSimple(ItemPojo.class, "where count>?", "1", 6));
		assertEquals(1, cdb.deleteCommon(ItemPojo.class, "where name=? and count=?", "1", "bow", 3));
		// Of user 1's five rows, only potion is left after the four deletes.
		assertRows("potion:0", 1);
		assertRows("sword:9", 2);
	}
}

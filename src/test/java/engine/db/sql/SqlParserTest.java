/*
 * Checks how SqlParser splits an UPDATE into set tokens and where tokens, and counts the ?
 * placeholders in each.
 */
package engine.db.sql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SqlParserTest {

	@Test
	public void updateCountsItsSetAndWhereParameters() {
		SqlParser parser = new SqlParser("update t1 set c1=?,c2=? where condi1=? and c1=? and c3>=1");
		assertEquals(2, parser.getSetParmCount());
		assertEquals(2, parser.getWhereParmCount());
		assertEquals("[c1, =, ?, c2, =, ?]", parser.getFields().toString());
		// The constant in c3>=1 stays a token but is not a placeholder, so the where count is 2.
		assertEquals("[condi1, =, ?, and, c1, =, ?, and, c3, >=, 1]", parser.getConditions().toString());
	}
}

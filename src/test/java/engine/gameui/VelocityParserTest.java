/*
 * Renders test.vm with abc bound to hero and expects both the value and a computed sum in the
 * output.
 */
package engine.gameui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VelocityParserTest {

	@Test
	public void templateGetsItsValueAndTheToolbox() throws Exception {
		VelocityParser.init();
		assertEquals("abc: hero\n1 + 2 = 3\n", VelocityParser.parserTemplate("test.vm", "abc", "hero"));
	}
}

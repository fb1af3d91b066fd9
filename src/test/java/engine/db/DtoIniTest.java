/*
 * Round-trips the INI text that data objects are stored as, for one bean and for a list of beans,
 * and checks which lines IniFileReader refuses.
 */
package engine.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import engine.ini.AdvancedIniFile;
import engine.ini.FormatException;
import engine.ini.IniFileReader;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class DtoIniTest {
	/**
	 * Shared with DbTest; Timestamp's string form ends in ".0", so the expected strings use BORN
	 * itself.
	 */
	static final Timestamp BORN = Timestamp.valueOf("2026-01-02 03:04:05.0");

	@Test
	public void beanSurvivesEncodeAndDecode() {
		// Gold of 5000000000 is above the int range, so the long field must keep all of it.
		String text = new HeroBean(12, "Ann", 5000000000L, BORN).encode();
		HeroBean back = new HeroBean();
		back.decode(text);
		assertEquals("12,Ann,5000000000," + BORN, back.toString());
	}

	@Test
	public void listKeepsSameNamedSectionsApartAndInOrder() {
		ListDTO<HeroBean> list = new ListDTO<HeroBean>(HeroBean.class, "HeroDto", "data", "uuid");
		list.add(new HeroBean(1, "Ann", 10, BORN));
		list.add(new HeroBean(2, "Bob", 20, BORN));
		String text = list.encode();
		// Each element is written as its own [data] section; because the reader keeps same-named
		// sections apart, two sections decode back into two elements, in order.
		assertEquals(2, StringUtils.countMatches(text, "[data]"));
		ListDTO<HeroBean> back = new ListDTO<HeroBean>(HeroBean.class, "HeroDto", "data", "uuid");
		back.decode(text);
		assertEquals(2, back.size());
		assertEquals("1,Ann,10," + BORN, back.get(0).toString());
		assertEquals("2,Bob,20," + BORN, back.get(1).toString());
	}

	@Test
	public void readerRefusesMalformedLinesAndItemsBeforeAnySection() throws IOException {
		// The first text has a line with no '=', and the second has an item before any section;
		// IniFileReader.read throws FormatException for both.
		for (String text : new String[] { "[data]\nno equals sign\n", "level=1\n[data]\n" }) {
			try {
				new IniFileReader(new AdvancedIniFile(), new StringReader(text)).read();
				// Reached only if read accepted the text.
				fail(text);
			} catch (FormatException expected) {
			}
		}
	}
}

package engine.ini;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
* Reads INI text into an IniFile: a {@code [name]} line opens a
* section, a {@code key=value} line adds an item to it.
*
*/
public class IniFileReader {
   private IniFile ini;
   private Reader reader;

   /**
    * @param ini the file that the sections are added to.
    * @param reader the text to read.
    */
   public IniFileReader(IniFile ini, Reader reader) {
      this.ini = ini;
      this.reader = reader;
   }

   /**
    * Reads the text.
    * @throws FormatException if a line is neither a section nor an item,
    * or an item comes before any section.
    */
   public void read() throws IOException {
      BufferedReader in = new BufferedReader(reader);
      IniSection section = null;
      String line;
      while ((line = in.readLine()) != null) {
         if (line.trim().length() == 0) continue;
         if (line.startsWith("[") && line.endsWith("]")) {
            section = new AdvancedIniSection(line.substring(1, line.length() - 1));
            ini.addSection(section);
            continue;
         }
         int i = line.indexOf('=');
         if (i < 0 || section == null) throw new FormatException("bad line: " + line);
         section.addItem(line.substring(0, i), line.substring(i + 1));
      }
   }
}

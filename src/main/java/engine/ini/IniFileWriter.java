package engine.ini;

/**
* Writes an IniFile as the text that IniFileReader reads.
*
*/
public class IniFileWriter {

   /**
    * @param ini the file to write.
    * @return its sections and items, each line ending with {@code IniUtilities.NEW_LINE}.
    */
   public String iniToString(IniFile ini) {
      StringBuilder sb = new StringBuilder();
      int len = ini.getNumberOfSections();
      for (int i = 0; i < len; i++) {
         IniSection section = ini.getSection(i);
         sb.append('[').append(section.getName()).append(']').append(IniUtilities.NEW_LINE);
         for (String key : section) {
            sb.append(key).append('=').append(section.getItem(key)).append(IniUtilities.NEW_LINE);
         }
      }
      return sb.toString();
   }
}

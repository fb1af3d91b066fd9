/*
 * Keeps INI sections in a copy-on-write list so several threads can add, read and clear them
 * without locking.
 */
package engine.ini;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
* A class that extends IniFile and provides thread safety.
*
*/
public class AdvancedIniFile extends IniFile {
   /**
    * Each add or clear copies the backing array, while reads take no lock.
    */
   private List<IniSection> sections = new CopyOnWriteArrayList<IniSection>();

   @Override
   public void addSection(IniSection section) { sections.add(section); }

   @Override
   public IniSection getSection(int index) { return sections.get(index); }

   @Override
   public int getNumberOfSections() { return sections.size(); }

   @Override
   public void clear() { sections.clear(); }
}

package engine.ini;

/**
* An abstract class that represents an INI file: a list of
* sections, kept in the order added.
*
*/
public abstract class IniFile {

   /**
    * Adds a section after the others; same-named sections stay apart.
    * @param section the section to add.
    */
   public abstract void addSection(IniSection section);

   /**
    * @param index the position of the section.
    * @return the section at {@code index}.
    */
   public abstract IniSection getSection(int index);

   /**
    * @return the number of sections in this file.
    */
   public abstract int getNumberOfSections();

   /**
    * Removes all sections.
    */
   public abstract void clear();
}

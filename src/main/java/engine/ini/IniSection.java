package engine.ini;

import engine.utils.GConcurrentHashMap;

/**
* An abstract class that represents a Section. A Section contains
* <I>key-value</I> pairs.
*
*/
public abstract class IniSection implements Iterable<String> {
   private String title;

   /**
    * Constructs an instance of <code>IniSection</code> with
    * the specified title.
    * @param title the title of this section.
    */
   public IniSection(String title) { this(title, false); }

   /**
    * Constructs an instance of {@code IniSection} with
    * the specified title.
    *
    * @param title the title of this section.
    * @param caseSensitive not used.
    */
   public IniSection(String title, boolean caseSensitive) {
     // caseSensitive is not stored, so it has no effect here.
     this.title = title;
   }

   /**
    * Returns whether the pair was stored. AdvancedIniSection returns false for a null key or
    * value.
    */
   public abstract boolean addItem(String key, Object value);

   public abstract Object getItem(String key);

   public abstract int getNumberOfItems();
   
   public abstract boolean isEmpty();
   
   public abstract boolean removeItem(String key);

   public abstract void removeAll();
   
   /**
    * Subclasses expose their own map, so callers may see live contents.
    */
   public abstract GConcurrentHashMap<String, Object> getItems();

   /**
    * @return the title of this {@code IniSection}.
    */
   public String getName() { return title; }
}

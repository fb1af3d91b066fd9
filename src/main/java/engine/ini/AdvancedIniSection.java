package engine.ini;

import engine.utils.GConcurrentHashMap;

import java.util.Iterator;

/**
* A class the implements the IniSection interface and provides thread safety.
*
*/
public class AdvancedIniSection extends IniSection {
   private GConcurrentHashMap<String, Object> items;

   /**
    * Constructs an instance of <code>AdvancedIniSection</code> with
    * the specified title.
    * @param title the title of this section.
    */
   public AdvancedIniSection(String title) { this(title, false); }

   /**
    * Constructs an instance of <code>AdvancedIniSection</code> with
    * the specified title.
    * @param title the title of this section.
    * @param caseSensitive passed to the superclass; keys are not altered.
    */
   public AdvancedIniSection(String title, boolean caseSensitive) {
      // caseSensitive is ignored by IniSection, and keys are stored exactly as given.
      super(title, caseSensitive);
      items = new GConcurrentHashMap<String, Object>();
   }
   
   

   /**
    * Adds the specified {@code key}-{@code value} pair.
    *
    * @param key the key.
    * @param value the value for the {@code key}.
    * @return {@code true} if the item was added.
    */
   @Override
   public boolean addItem(String key, Object value) {
      // A null key or value is rejected with false. An existing key is overwritten and still
      // returns true.
      if (key != null && value != null) {
         items.put(key, value);

         return true;
      }

      return false;
   }

   /**
    * Get the value associated with <code>key</code>.
    *
    * @param key a key in the section.
    * @return the value associated with <code>key</code>.
    * If the key is not found, then <code>null</code> is returned.
    */
   @Override
   public Object getItem(String key) {
      return items.get(key);
   }

   /**
    * Removes the item with the given {@code key} if it exists.
    *
    * @param key the key of the item to remove.
    * @return {@code true} if the item was removed.
    */
   @Override
   public boolean removeItem(String key) {
      // Values are never null, because addItem rejects them, so a non-null result means the key
      // existed.
      return items.remove(key) != null;
   }

   /**
    * @return the number of items in this section.
    */
   @Override
   public int getNumberOfItems() { return items.size(); }

   /**
    * @return {@code true} if this section is empty.
    */
   @Override
   public boolean isEmpty() { return items.isEmpty(); }
   
   
   /**
    * Removes all items.
    */
   @Override
   public void removeAll() { items.clear(); }

   /**
    * @return a {@code java.util.Iterator} that will iterate
    * over all items' <I>keys</I>. The {@code get(key)} method
    * can be used to retrieve the value associated with the
    * <I>key</I>.
    */
   @Override
   public Iterator<String> iterator() { return items.keySet().iterator(); }


   @Override
   public GConcurrentHashMap<String, Object> getItems() {
      // Returns the backing map itself. Writes through it change this section and skip the null
      // checks in addItem.
      return items;
   }
}

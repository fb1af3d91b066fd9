package engine.ini;

/**
* A class that represents an exception that occurs when parsing
* a file.
*
*/
public class FormatException extends RuntimeException {
   private static final long serialVersionUID = 8671879510488663502L;

   /**
    * Constructs an instance of <code>FormatException</code>.
    */
   public FormatException() {
      // Unchecked, so callers need not declare it.
      this("A format exception occurred.");
   }

   /**
    * Constructs an instance of <code>FormatException</code> with
    * the specified detail message.
    *
    * @param s the detail message.
    */
   public FormatException(String s) {
      super(s);
   }
}

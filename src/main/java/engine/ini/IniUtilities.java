package engine.ini;

/**
* This class contains common utilities.
*
*/
public final class IniUtilities {
  /**
   * Always "\n", whatever the platform line separator.
   */
  public static final String NEW_LINE = "\n";
  public static final char NEW_LINE_CHAR = '\n';
}

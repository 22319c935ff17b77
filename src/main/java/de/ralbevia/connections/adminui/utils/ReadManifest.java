/*
 * Reads build metadata from a classpath resource bundle to produce a version string, a formatted
 * release date and a release time in milliseconds. Whichever method runs first loads the bundle
 * into the shared static rb. getVersion caches its result in version, and only on its first
 * successful run does it read SKIP_DROP_TABLES, so isSkipDropTables reports false until then.
 */
package de.ralbevia.connections.adminui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;

public class ReadManifest {
  public static final String PATH = "de.ralbevia.connections.adminui.utils.timestamp";

  /**
   * Order matters: getVersion(HashMap) reads indices 0 to 2 as the version parts and index 3 as
   * the timestamp.
   */
  public static final String [] KEYS = new String [] {"CATMajorVersion", "CATMinorVersion", "CATSubVersion", "timestamp"};

  private static ResourceBundle rb;

  public static String version;

  private static boolean skipDropTables = false;

  public static String getVersion() {
    if (version != null) {
      return version;
    }

    if (rb == null) {
      rb =  ResourceBundle.getBundle(PATH);
    }

    HashMap<String, String> map = new HashMap<String, String>();

    for (String key: KEYS) {
      // ResourceBundle.getString throws MissingResourceException for an absent key, so every key
      // in KEYS must be present.
      map.put(key, rb.getString(key));
    }

    try {
      // A missing key throws here as well, which also means do not skip.
      String skipDropTablesParam = rb.getString("SKIP_DROP_TABLES");
      skipDropTables = Boolean.parseBoolean(skipDropTablesParam);
    } catch (Exception e) {
      System.out.println("Could not parse 'SKIP_DROP_TABLES' profile parameter. Do not skip.");
    }

    version = getVersion(map);
    return version;
  }

  /**
   * For props holding 3, 1, 2 and t, the result is "CAT_3.1.2_t"; an absent key appears as "null".
   */
  public static String getVersion(HashMap<String, String> props) {
    return "CAT_" + props.get(KEYS[0]) + "." + props.get(KEYS[1]) + "." + props.get(KEYS[2]) + "_"
        + props.get(KEYS[3]);
  }

  public static String releaseDate() {
    if (rb == null) {
      rb =  ResourceBundle.getBundle(PATH);
    }

    String timeString = rb.getString("timestamp");

    SimpleDateFormat sdfIn = new SimpleDateFormat("yyyyMMdd-HHmm");

    try {
      Date parse = sdfIn.parse(timeString);
      // If parsing fails, the raw timestamp string is returned unchanged.
      timeString = new SimpleDateFormat("dd.MM.yyyy").format(parse);
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return timeString;
  }


  public static long releaseTime() {
    if (rb == null) {
      rb =  ResourceBundle.getBundle(PATH);
    }

    String timeString = rb.getString("timestamp");

    SimpleDateFormat sdfIn = new SimpleDateFormat("yyyyMMdd-HHmm");

    try {
      Date parse = sdfIn.parse(timeString);
      return parse.getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // Reached only when the timestamp does not parse.
    return -1;
  }

  /**
   * Returns the value of the <code>SKIP_DROP_TABLES</code> parameter as read by {@link #getVersion()}.
   *
   * @return whether dropping tables should be skipped
   */
  public static boolean isSkipDropTables() {
    return skipDropTables;
  }
}

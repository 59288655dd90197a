package com.calladex.client;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LocalizedStrings
 * 
 * A localized strings manager.
 * 
 */
class LocalizedStrings {

  public static final String TAG = LocalizedStrings.class.getSimpleName();

  private static HashMap<String, String> strings = new HashMap<String, String>();
  private static ArrayList<String> lines = new ArrayList<String>();
  /**
   * The language the current lines were loaded for; getString reloads when the default locale's
   * language differs.
   */
  private static String language = Locale.getDefault().getLanguage();

  /**
   * LoadLocalizedStrings
   * 
   * Loads and parses the values from txt file.
   * 
   * @param context
   *          used to open the assets
   * @return HashMap<String, String> containing localize messages.
   * @throws IOException
   *           if the file cannot be opened or parsed
   */
  private static HashMap<String, String> loadStrings(final Context context) throws IOException {

    final HashMap<String, String> strMap = new HashMap<String, String>();

    InputStream stream = null;
    InputStreamReader inputstreamreader = null;
    BufferedReader bufferedreader = null;

    String line = null;

    // lines is cleared before the asset opens. A failed load leaves it empty or partial while
    // strings keeps its previous map.
    lines.clear();

    language = Locale.getDefault().getLanguage();

    // The language-specific asset is tried first, e.g. suffix "_de" for German. If it is missing
    // the unsuffixed asset is used, and if that also fails the IOException propagates.
    final String file = "MobirooStrings_" + language + ".txt";

    final AssetManager assetManager = context.getAssets();

    try {
      stream = assetManager.open(file);
    } catch (Exception e) {
      stream = assetManager.open("MobirooStrings.txt");
    }

    inputstreamreader = new InputStreamReader(stream, Charset.forName("UTF-8"));

    bufferedreader = new BufferedReader(inputstreamreader);

    try {
      // An empty file leaves line null here; the resulting NullPointerException is rethrown as an
      // IOException.
      line = bufferedreader.readLine();

      Logger.logDebug(TAG + ": loadMobirooStrings: Line Length = " + line.length());

      // Splits at the first '='. A line without '=' is skipped.
      if (line.indexOf("=") >= 0) {
        final String key = line.substring(0, line.indexOf("="));
        final String value = line.substring(line.indexOf("=") + 1, line.length());

        strMap.put(key.trim(), value.trim());

        Logger.logDebug(TAG + ": loadMobirooStrings: (key,value)= (" + key + ", " + value + ")");

        lines.add(line);
      }

      while (null != (line = bufferedreader.readLine())) {

        Logger.logDebug(TAG + ": loadMobirooStrings: Line Length = " + line.length());

        if (line.indexOf("=") < 0) {
          continue;
        }

        final String key2 = line.substring(0, line.indexOf("="));
        final String value2 = line.substring(line.indexOf("=") + 1, line.length());

        strMap.put(key2.trim(), value2.trim());

        Logger.logDebug(TAG + ": loadMobirooStrings: (key,value)= (" + key2 + ", " + value2 + ")");

        lines.add(line);
      }
    } catch (Exception e) {
      throw new IOException(e.toString());
    } finally {

      if (null != stream) {
        stream.close();
      }
    }

    return strMap;
  }

  /**
   * Gets the localized string based on the message key.
   * 
   * @param context
   *          used to load the strings
   * @param key
   *          the message key
   * @return String containing the localized message referenced by key.
   */
  protected static String getString(Context context, final String key) {

    String value = null;

    final String currentLanguage = Locale.getDefault().getLanguage();

    // Load/reload strings
    if ((strings == null) || (strings.size() == 0) || !currentLanguage.equalsIgnoreCase(language)) {
      try {
        strings = loadStrings(context);
      } catch (Exception e) {
        Logger.logException(e);
      }
    }

    // Lookup scans the raw lines, not the map, and key is inserted as regex text. Whitespace may
    // surround '=', so "title = Hi" matches "title". The first
    // matching line wins.
    final Pattern p = Pattern.compile(String.format(Locale.getDefault(), "\\b(%s)\\s*=\\s*(.+?)\\s*$", key));

    Matcher m;
    bounce: {
      for (String line : lines) {
        m = p.matcher(line);
        if (m.find()) {
          String sEntry = m.group(0);
          String sKey = m.group(1);
          value = m.group(2);
          Logger.logDebug(sEntry + "," + sKey + ":" + value);
          break bounce;
        }
      }
      // Reached only when no line matched.
      value = null;
    }

    Logger.logDebug(TAG + ": get: KEY= " + key + ", VALUE= " + value);

    return value;
  }
}

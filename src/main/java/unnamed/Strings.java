package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Labels from the UTF-8 resource /strings.txt: the first line lists the language codes
 * (comma-separated), then one "key=text" a line, where key is a string id, "x" and an extra id,
 * or a lookup key. Empty lines and lines starting with '#' are skipped.
 */
public final class Strings
{
  public static String[] languages = { "en" };

  private static final Hashtable table = new Hashtable();

  static
  {
    load();
  }

  private Strings()
  {
  }

  public static String get(int id)
  {
    return lookup(Integer.toString(id));
  }

  public static String getExtra(int id)
  {
    return lookup(new StringBuffer().append('x').append(id).toString());
  }

  public static String lookup(String key)
  {
    String s = (String) table.get(key);

    // An absent key gives the key back, so a missing id 999 shows as "999" and a missing extra id
    // shows as "x999".
    return s == null ? key : s;
  }

  private static void load()
  {
    InputStream in = Strings.class.getResourceAsStream("/strings.txt");

    // With no resource the table stays empty, languages stays { "en" } and every label is its own
    // key.
    if (in == null)
      return;

    try
    {
      InputStreamReader reader = new InputStreamReader(in, "UTF-8");
      StringBuffer line = new StringBuffer();
      boolean first = true;
      int c;

      do
      {
        c = reader.read();

        // End of stream (c < 0) also falls through here, so a last line without a newline is still
        // read.
        if (c >= 0 && c != '\n')
        {
          // CR and the byte-order mark are dropped so CRLF files and a leading BOM stay out of
          // keys and texts.
          if (c != '\r' && c != '\uFEFF')
            line.append((char) c);
          continue;
        }

        String s = line.toString();
        line.setLength(0);

        if (s.trim().length() == 0 || s.charAt(0) == '#')
          continue;

        if (first)
        {
          first = false;
          languages = ByteCodec.split(s.trim(), ',');
          continue;
        }

        int eq = s.indexOf('=');

        // A line with no '=' or that starts with '=' is skipped; the text may itself hold '='.
        if (eq > 0)
          table.put(s.substring(0, eq), s.substring(eq + 1));
      }
      while (c >= 0);

      reader.close();
    }
    catch (Exception e)
    {
      System.out.println(e.getMessage());
    }
  }
}

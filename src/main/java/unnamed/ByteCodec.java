/*
 * Static text helpers: splitting on a separator, parsing number lists, minutes-of-day time
 * strings, and a one-byte-per-char code for ASCII and small Cyrillic letters, which toBytes
 * encodes and toText decodes.
 */
package unnamed;

import java.io.IOException;

public final class ByteCodec
{
  private ByteCodec()
  {
  }

  /** Splits at every sep; empty parts are kept, so "" gives one empty part and null none. */
  public static String[] split(String s, char sep)
  {
    if (s == null)
      return new String[0];

    // The part count is the number of separators plus one: "a,,b" has two commas and gives "a", ""
    // and "b".
    int count = 1;
    for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, i + 1))
      count++;

    String[] parts = new String[count];
    int start = 0;
    for (int i = 0; i < count - 1; i++)
    {
      int end = s.indexOf(sep, start);
      parts[i] = s.substring(start, end);
      start = end + 1;
    }
    parts[count - 1] = s.substring(start);

    return parts;
  }

  public static int[] parseInts(String s, char sep)
  {
    String[] parts = split(s, sep);
    int[] values = new int[parts.length];

    // A part that is not a number, even an empty one, throws NumberFormatException to the caller.
    for (int i = 0; i < parts.length; i++)
      values[i] = Integer.parseInt(parts[i].trim());

    return values;
  }

  /** "H:MM" (or "H") to minutes of day, wrapped into 0..1439; a part that is no number counts as 0. */
  public static int parseTime(String s)
  {
    String[] parts = split(s, ':');
    int hours = parts.length > 0 ? toInt(parts[0]) : 0;
    int minutes = parts.length > 1 ? toInt(parts[1]) : 0;

    // "25:30" gives 1530 minutes, which wraps to 90.
    return wrap(hours * 60 + minutes);
  }

  public static String formatTime(int minutes)
  {
    minutes = wrap(minutes);

    // formatTime(90) gives "1:30": hours are not padded, minutes always have two digits.
    return new StringBuffer().append(minutes / 60).append(':').append(pad(minutes % 60)).toString();
  }

  public static String pad(int n)
  {
    // Only 0..9 get a leading zero; negative numbers stay as they are.
    if (n >= 0 && n < 10)
      return new StringBuffer().append('0').append(n).toString();

    return Integer.toString(n);
  }

  private static int toInt(String s)
  {
    try
    {
      return Integer.parseInt(s.trim());
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  private static int wrap(int minutes)
  {
    // Java's % keeps the sign, so -30 stays -30 here and the next line turns it into 1410.
    minutes %= 1440;

    return minutes < 0 ? minutes + 1440 : minutes;
  }

  /** One byte a char: ASCII as is, Cyrillic a..ya as 0xC0..0xDF, yo as 0xB8, anything else '?'. */
  public static byte[] toBytes(String s)
  {
    byte[] b = new byte[s.length()];

    for (int i = 0; i < b.length; i++)
    {
      char c = s.charAt(i);

      if (c < 0x80)
        b[i] = (byte) c;
      else if (c >= '\u0430' && c <= '\u044f')
        b[i] = (byte) (c - 0x0430 + 0xC0);
      else if (c == '\u0451')
        b[i] = (byte) 0xB8;
      else
        b[i] = (byte) '?';
    }

    return b;
  }

  public static String toText(byte[] b)
  {
    StringBuffer buf = new StringBuffer(b.length);

    for (int i = 0; i < b.length; i++)
    {
      // Masked to 0..255, since Java bytes are signed.
      int v = b[i] & 0xFF;

      if (v < 0x80)
        buf.append((char) v);
      else if (v >= 0xC0)
        buf.append((char) (v - 0xC0 + 0x0430));
      else if (v == 0xB8)
        buf.append('\u0451');
      else
        buf.append('?');
    }

    return buf.toString();
  }

  public static int keyOf(byte[] data)
  {
    return 0;
  }

  public static String unmask(byte[] data, int key) throws IOException
  {
    throw new IOException("key map not available");
  }

  public static String decodeText(String s)
  {
    return s;
  }
}

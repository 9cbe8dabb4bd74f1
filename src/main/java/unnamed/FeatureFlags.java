/*
 * Holds every global setting in static arrays, addressed by id ranges that the accessors shift
 * into array indices, plus the shared colour array. The static initializer and reset fill in the
 * defaults; reset then loads the record store over them, and flush writes the whole set back as a
 * single record. readSettings and writeOptions define that record's format, while writeColors and
 * readColors handle a text file of colours alone. The tab-separated profile texts are split into
 * three parallel vectors whenever they are loaded or saved.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The settings, kept in one record of the record store "settings": texts 0..63 and 225, numbers
 * 64..127, flags 128..191, bit sets 236..238 and the 27 colours of the scheme.
 */
public final class FeatureFlags
{
  public static final String defaultProfile = "";

  /**
   * The vectors are parallel: entry i of each belongs to profile i, and the other two are padded
   * with "" to the length of profileNames.
   */
  public static Vector profileNames = new Vector();
  public static Vector profilePasswords = new Vector();
  public static Vector profileExtras = new Vector();

  /**
   * Views hold this array itself, so this class only ever copies colours into it and never
   * replaces it.
   */
  public static int[] colors = new int[27];

  /**
   * Written at both ends of the options file and checked when reading it.
   */
  private static final int MAGIC = 0x4F505431;
  private static final String STORE = "settings";

  /** Index 64 holds text 225. */
  private static String[] texts;
  private static int[] numbers;
  private static boolean[] flags;
  private static byte[] bits;

  private static final int[] DEFAULT_COLORS =
  {
    0xFFFFFF, 0x000000, 0x3060C0, 0xFFFFFF, 0x204080, 0xFFFFFF, 0x204080, 0xFFFFFF,
    0xF0F0F0, 0x000000, 0x808080, 0x808080, 0x204080, 0x008000, 0x808080, 0xC08000,
    0x000080, 0x800000, 0xFFFFF0, 0x808080, 0xFFFFFF, 0x000000, 0x000000, 0xC00000,
    0x606060, 0xC0D0F0, 0x404040
  };

  static
  {
    defaults();
    parseProfiles();
  }

  private FeatureFlags()
  {
  }

  public static String getText(int id)
  {
    // Takes ids 0..63 and 225; any other id is out of range.
    return texts[id == 225 ? 64 : id];
  }

  public static void setText(int id, String value)
  {
    texts[id == 225 ? 64 : id] = value == null ? "" : value;
  }

  public static int getNumber(int id)
  {
    // Takes ids 64..127, so id 69 is numbers[5].
    return numbers[id - 64];
  }

  public static void setNumber(int id, int value)
  {
    numbers[id - 64] = value;
  }

  public static boolean getFlag(int id)
  {
    return flags[id - 128];
  }

  public static void setFlag(int id, boolean value)
  {
    flags[id - 128] = value;
  }

  public static boolean getBits(int id, int mask)
  {
    // Takes ids 236..238; getBits(id) returns the whole set as 0..255.
    return (bits[id - 236] & mask) != 0;
  }

  public static int getBits(int id)
  {
    return bits[id - 236] & 0xFF;
  }

  public static void setBits(int id, byte value)
  {
    bits[id - 236] = value;
  }

  public static void setWallpaperLarge(boolean large)
  {
    setFlag(189, large);
  }

  private static void defaults()
  {
    // Every text starts as "", so no text is ever null; setText keeps that rule by turning null
    // into "".
    texts = new String[65];
    for (int i = 0; i < texts.length; i++)
      texts[i] = "";
    numbers = new int[64];
    flags = new boolean[64];
    bits = new byte[3];
    // The colours go back to the defaults too.
    System.arraycopy(DEFAULT_COLORS, 0, colors, 0, 27);

    texts[3] = Strings.languages[0];
    texts[34] = "none";
    texts[43] = "/";

    setNumber(69, 5);
    setNumber(72, 16384);
    setNumber(89, 15);
    setNumber(91, 3);
    setNumber(92, 5);
    setNumber(93, 10);
    setNumber(94, 10);
    setNumber(95, 1000);
    setNumber(107, 1);
    setNumber(109, 4);
    setNumber(115, 100);
    setNumber(116, 50);
    setNumber(126, 500);
  }

  private static void parseProfiles()
  {
    // An empty text 0 still splits into one empty name, so profileNames always has at least one
    // entry; ContactList leaves empty names out.
    String[] names = ByteCodec.split(getText(0), '\t');
    String[] passwords = ByteCodec.split(getText(225), '\t');
    String[] extras = ByteCodec.split(getText(28), '\t');

    // Cleared first, since this runs on every load and save.
    profileNames.removeAllElements();
    profilePasswords.removeAllElements();
    profileExtras.removeAllElements();
    for (int i = 0; i < names.length; i++)
    {
      profileNames.addElement(names[i]);
      // Names a and b separated by a tab, with text 225 "x", give the passwords "x" and "".
      profilePasswords.addElement(i < passwords.length ? passwords[i] : "");
      profileExtras.addElement(i < extras.length ? extras[i] : "");
    }
  }

  public static void save()
  {
    // Splits the profile texts again so the vectors match what is written.
    parseProfiles();
    flush();
  }

  public static void flush()
  {
    RecordStore rs = null;

    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      writeOptions(new DataOutputStream(bytes), true);
      byte[] data = bytes.toByteArray();

      rs = RecordStore.openRecordStore(STORE, true);
      // Record 1 is replaced once it exists, so the store holds a single record.
      if (rs.getNumRecords() == 0)
        rs.addRecord(data, 0, data.length);
      else
        rs.setRecord(1, data, 0, data.length);
    }
    catch (Exception e)
    {
      System.out.println(e.getMessage());
    }
    // Also runs after a failure, since the catch does not return.
    close(rs);
  }

  /** Drops what was not saved: the defaults, then what the record store holds. */
  public static void reset()
  {
    // Defaults come first, so a missing or unreadable record leaves the defaults in place;
    // readSettings changes nothing unless it reads the whole record.
    defaults();

    RecordStore rs = null;

    try
    {
      rs = RecordStore.openRecordStore(STORE, true);
      if (rs.getNumRecords() > 0)
        readSettings(new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))));
    }
    catch (Exception e)
    {
      System.out.println(e.getMessage());
    }
    close(rs);
    // Needed even when nothing was read, because defaults does not fill the profile vectors.
    parseProfiles();
  }

  private static void close(RecordStore rs)
  {
    try
    {
      if (rs != null)
        rs.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  /** Fills map (Integer key code -> Integer command value) from text 14, "code=value,...". */
  public static void setup(Hashtable map)
  {
    // The map is cleared first, so key codes missing from text 14 are dropped.
    map.clear();

    String[] pairs = ByteCodec.split(getText(14), ',');

    for (int i = 0; i < pairs.length; i++)
    {
      try
      {
        int[] pair = ByteCodec.parseInts(pairs[i], '=');

        // Parts that are not exactly two numbers are skipped: "35=2,bad,42=1=3" gives only 35 to
        // 2. A repeated code keeps its last value.
        if (pair.length == 2)
          map.put(new Integer(pair[0]), new Integer(pair[1]));
      }
      catch (NumberFormatException e)
      {
      }
    }
  }

  public static String encodeHotkeys(Hashtable map)
  {
    StringBuffer buf = new StringBuffer();

    // Pairs come out in the Hashtable's order, not the order they were added; setup can read the
    // result back.
    for (Enumeration keys = map.keys(); keys.hasMoreElements();)
    {
      Object key = keys.nextElement();

      if (buf.length() > 0)
        buf.append(',');
      buf.append(key).append('=').append(map.get(key));
    }

    return buf.toString();
  }

  /**
   * The options file: int magic; byte 65 and the texts (UTF) of ids 0..63 and 225; byte 64 and
   * the numbers (int); byte 64 and the flags (boolean); byte 3 and the bit sets (byte); byte 27
   * and the colours (int), or byte 0 when all is false; int magic.
   */
  public static void writeOptions(DataOutputStream out, boolean all) throws IOException
  {
    out.writeInt(MAGIC);
    // Section lengths are written as single bytes; the lengths 65, 64, 64, 3 and 27 all fit.
    out.writeByte(texts.length);
    for (int i = 0; i < texts.length; i++)
      out.writeUTF(texts[i]);
    out.writeByte(numbers.length);
    for (int i = 0; i < numbers.length; i++)
      out.writeInt(numbers[i]);
    out.writeByte(flags.length);
    for (int i = 0; i < flags.length; i++)
      out.writeBoolean(flags[i]);
    out.writeByte(bits.length);
    out.write(bits);
    // With all false the colour section is empty, and readSettings then keeps the current colours.
    out.writeByte(all ? colors.length : 0);
    for (int i = 0; all && i < colors.length; i++)
      out.writeInt(colors[i]);
    out.writeInt(MAGIC);
    out.flush();
  }

  /** Reads a file that writeOptions wrote; nothing changes unless all of it reads. */
  public static void readSettings(DataInputStream in) throws IOException
  {
    if (in.readInt() != MAGIC)
      throw new IOException("not an options file");

    // count checks that each section's length equals the current array's length. Values go into
    // new arrays, so a short or damaged stream throws before anything is replaced.
    String[] t = new String[count(in, texts.length)];
    for (int i = 0; i < t.length; i++)
      t[i] = in.readUTF();
    int[] n = new int[count(in, numbers.length)];
    for (int i = 0; i < n.length; i++)
      n[i] = in.readInt();
    boolean[] f = new boolean[count(in, flags.length)];
    for (int i = 0; i < f.length; i++)
      f[i] = in.readBoolean();
    byte[] b = new byte[count(in, bits.length)];
    in.readFully(b);
    int colorCount = in.readUnsignedByte();
    // Either no colours or all 27.
    if (colorCount != 0 && colorCount != colors.length)
      throw new IOException("bad colour count");
    int[] c = new int[colorCount];
    for (int i = 0; i < c.length; i++)
      c[i] = in.readInt();
    if (in.readInt() != MAGIC)
      throw new IOException("options file damaged");

    // Committed only after the closing magic has matched.
    texts = t;
    numbers = n;
    flags = f;
    bits = b;
    if (colorCount != 0)
      System.arraycopy(c, 0, colors, 0, c.length);
    parseProfiles();
  }

  private static int count(DataInputStream in, int expected) throws IOException
  {
    // Returns the expected length so the caller can size its array; any other length is rejected.
    if (in.readUnsignedByte() != expected)
      throw new IOException("not an options file");

    return expected;
  }

  /** The colour scheme file: 27 lines of RRGGBB in hex. */
  public static void writeColors(DataOutputStream out) throws IOException
  {
    for (int i = 0; i < colors.length; i++)
    {
      String hex = Integer.toHexString(colors[i] & 0xFFFFFF).toUpperCase();

      // Pads with leading zeros: 0x0000FF is written as 0000FF.
      for (int j = hex.length(); j < 6; j++)
        out.write('0');
      out.write(hex.getBytes());
      out.write('\n');
    }
    out.flush();
  }

  /** Replaces the colours with a file that writeColors wrote; anything else changes nothing. */
  public static void readColors(DataInputStream in) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int ch;

    // Reads the whole stream before parsing, so a bad line anywhere leaves the colours unchanged.
    while ((ch = in.read()) >= 0)
      bytes.write(ch);

    String[] lines = ByteCodec.split(new String(bytes.toByteArray()), '\n');
    int[] c = new int[colors.length];
    int count = 0;

    for (int i = 0; i < lines.length; i++)
    {
      // Trimming accepts lines that end in a carriage return as well; blank lines are skipped.
      String line = lines[i].trim();

      if (line.length() == 0)
        continue;
      // A 28th colour line is rejected here; fewer than 27 lines are rejected after the loop.
      if (line.length() != 6 || count == c.length)
        throw new IOException("not a colour scheme");

      int value = 0;

      for (int j = 0; j < 6; j++)
      {
        // A line such as 20408G fails here, since G is not a hex digit.
        int digit = Character.digit(line.charAt(j), 16);

        if (digit < 0)
          throw new IOException("not a colour scheme");
        value = (value << 4) | digit;
      }
      c[count++] = value;
    }
    if (count != c.length)
      throw new IOException("not a colour scheme");

    System.arraycopy(c, 0, colors, 0, c.length);
  }
}

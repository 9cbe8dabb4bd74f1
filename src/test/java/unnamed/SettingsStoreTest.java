/*
 * Drives settings pages through the simulated phone started once in start: each test edits fields
 * by label, saves with the left soft key, then calls FeatureFlags.reset and reads the stored
 * numbers and texts back. Other tests write and read the options and colour streams directly, and
 * the last one checks the time, text and split helpers. FeatureFlags is static, so a value one
 * test sets is still there for the next one.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsStoreTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Phone.start();
  }

  @Test
  public void pageSavesNormalisedTimesAndKilobytesKeptOverRestart()
  {
    FormView form = Phone.openPage(10);

    // The minutes are typed without a leading zero: 7:5 is stored as 7 × 60 + 5 = 425 and shown
    // again as 7:05.
    Phone.edit(form, Strings.get(333), "7:5");
    // A size typed as 4 is kept as 4 × 1024 = 4096.
    Phone.edit(form, Strings.get(371), "4");
    Phone.press(Phone.LEFT_SOFT);
    // Reset comes between saving and reading, so the asserts check what the save kept.
    FeatureFlags.reset();

    assertEquals(7 * 60 + 5, FeatureFlags.getNumber(70));
    assertEquals(4096, FeatureFlags.getNumber(72));
    assertEquals("7:05", ((TextField) Phone.item(Phone.openPage(10), Strings.get(333))).getString());
  }

  @Test
  public void emptyNumericFieldLeavesThePageUnsaved()
  {
    FormView form = Phone.openPage(1);
    int limit = FeatureFlags.getNumber(91);

    Phone.edit(form, Strings.get(245), "changed");
    // The text edit is valid, but the numeric field is left empty, which must block the whole save
    // and not just that one field.
    Phone.edit(form, Strings.get(195), "");

    Phone.press(Phone.LEFT_SOFT);
    // When saving is refused, the left soft key leaves the form on screen.
    assertSame(form, Phone.shown());
    // Two right soft presses back out to a menu whose getCurrent is the main screen.
    Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
    assertSame(jimm.Jimm.current(), ((Menu) Phone.shown()).getCurrent());
    FeatureFlags.reset();
    assertEquals(limit, FeatureFlags.getNumber(91));
    assertFalse("changed".equals(FeatureFlags.getText(1)));
  }

  @Test
  public void passwordIsKeptOnlyWhenBothFieldsMatch()
  {
    FormView form = Phone.openPage(12);

    Phone.edit(form, Strings.get(270), "abc");
    Phone.edit(form, Strings.get(392), "abc");
    Phone.press(Phone.LEFT_SOFT);
    form = Phone.openPage(12);
    // This pair does not match, so it must be dropped and the password from the first save stays.
    Phone.edit(form, Strings.get(270), "one");
    Phone.edit(form, Strings.get(392), "two");
    Phone.press(Phone.LEFT_SOFT);
    FeatureFlags.reset();

    assertEquals("abc", FeatureFlags.getText(38));
  }

  @Test
  public void snapshotPageOffersEachEncodingOnceAndTheSizes()
  {
    // jpeg is listed twice with different sizes, so the encoding row should offer just jpeg and
    // png, and two RIGHT presses wrap back to index 0; one RIGHT on the other row gives index 1.
    System.setProperty("video.snapshot.encodings", "encoding=jpeg&width=160&height=120 encoding=png encoding=jpeg&width=320&height=240");

    try
    {
      FormView form = Phone.openPage(15);

      Phone.selectRow(form, Strings.get(301));
      Phone.press(Phone.RIGHT, Phone.RIGHT);
      Phone.selectRow(form, Strings.get(311));
      Phone.press(Phone.RIGHT, Phone.LEFT_SOFT);
      FeatureFlags.reset();

      assertEquals(0, FeatureFlags.getNumber(111));
      assertEquals(1, FeatureFlags.getNumber(110));
    }
    finally
    {
      // Clearing the property in finally keeps the encodings list out of other tests.
      System.clearProperty("video.snapshot.encodings");
    }
  }

  @Test
  public void optionsFileRoundTripsAndJunkChangesNothing() throws IOException
  {
    FeatureFlags.setNumber(93, 42);

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    // The options are written with 93 at 42, then 93 is changed, so reading 42 back proves that
    // the stream was applied.
    FeatureFlags.writeOptions(new DataOutputStream(bytes), true);
    FeatureFlags.setNumber(93, 7);
    FeatureFlags.readSettings(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    assertEquals(42, FeatureFlags.getNumber(93));

    // Only the first half of the stream is kept. The read must fail with IOException and leave 93
    // at 7, applying nothing from the part it could parse.
    byte[] cut = new byte[bytes.size() / 2];

    System.arraycopy(bytes.toByteArray(), 0, cut, 0, cut.length);
    FeatureFlags.setNumber(93, 7);

    try
    {
      FeatureFlags.readSettings(new DataInputStream(new ByteArrayInputStream(cut)));
      fail();
    }
    catch (IOException e)
    {
      assertEquals(7, FeatureFlags.getNumber(93));
    }
  }

  @Test
  public void colourFileRoundTripsAndJunkChangesNothing() throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    int first = FeatureFlags.colors[0];

    FeatureFlags.writeColors(new DataOutputStream(bytes));
    FeatureFlags.colors[0] = 0x123456;
    FeatureFlags.readColors(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    assertEquals(first, FeatureFlags.colors[0]);

    try
    {
      // The first line is a valid colour but the second is not; the failure must leave colors[0]
      // unchanged.
      FeatureFlags.readColors(new DataInputStream(new ByteArrayInputStream("FFFFFF\nnot a colour\n".getBytes())));
      fail();
    }
    catch (IOException e)
    {
      assertEquals(first, FeatureFlags.colors[0]);
    }
  }

  @Test
  public void timesAndWordsConvert()
  {
    // 24:00 wraps to 0 minutes, and 0:9 comes back padded as 0:09.
    assertEquals(0, ByteCodec.parseTime("24:00"));
    assertEquals("0:09", ByteCodec.formatTime(ByteCodec.parseTime("0:9")));
    // Non-ASCII letters must survive the trip to bytes and back, and toggleCase must handle them
    // too.
    assertEquals("ёжик", ByteCodec.toText(ByteCodec.toBytes("ёжик")));
    // Empty pieces are kept, so a||b splits into a, an empty string and b.
    assertEquals(3, ByteCodec.split("a||b", '|').length);
    assertEquals('Ё', CharMapper.toggleCase('ё'));
  }
}

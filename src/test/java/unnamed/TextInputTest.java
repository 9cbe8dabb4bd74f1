/*
 * Tests in-place text editing on settings forms: FIRE on a text field starts editing, keys move
 * the cursor, type and delete, FIRE commits and leaves, and the right soft key leaves without
 * keeping the edit. Further tests check an empty value, the length limit and word prediction,
 * which learns typed words into WordDictionary and offers them again.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextInputTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Phone.start();
  }

  /**
   * Looks up the field by its label, presses FIRE and asserts that the cursor is on, so the caller
   * can type straight away.
   */
  private static TextField openField(FormView form, String label)
  {
    TextField field = (TextField) Phone.item(form, label);

    Phone.press(Phone.FIRE);
    assertTrue(form.cursorEnabled);

    return field;
  }

  @Test
  public void typingMovesAndDeletesAndFireKeepsWhileBackLeavesTheField()
  {
    FormView form = Phone.openPage(13);
    TextField server = openField(form, Strings.get(227));

    // The field is cleared first, so the expected text does not depend on what an earlier test
    // saved.
    while (form.input.getText().length() > 0)
      Phone.press(Phone.CLEAR);

    // Trace: after helo, two LEFTs put the cursor after he and l gives hello; UP and x give
    // xhello, CLEAR removes the x, DOWN moves to the end, and ! gives hello!.
    Phone.type("helo");
    Phone.press(Phone.LEFT, Phone.LEFT);
    Phone.type("l");
    Phone.press(Phone.UP);
    Phone.type("x");
    Phone.press(Phone.CLEAR, Phone.DOWN);
    Phone.type("!");
    assertTrue(form.modeLabel.length() > 0);
    Phone.press(Phone.FIRE);
    assertFalse(form.cursorEnabled);
    assertEquals("hello!", server.getString());

    // Typing zzz and then leaving with the right soft key must keep the committed hello!.
    openField(form, Strings.get(227));
    Phone.type("zzz");
    Phone.press(Phone.RIGHT_SOFT);
    assertFalse(form.cursorEnabled);
    assertEquals("hello!", server.getString());

    form = Phone.openPage(1);
    TextField code = openField(form, Strings.get(395));
    String kept = code.getString();
    // This field refuses 1x on FIRE, so editing goes on with the typed text, and the right soft
    // key then restores the old value.
    Phone.type("1x");
    Phone.press(Phone.FIRE);
    assertTrue("a text the field refuses stays on the line", form.cursorEnabled);
    assertTrue(form.input.getText().endsWith("1x"));
    Phone.press(Phone.RIGHT_SOFT);
    assertEquals(kept, code.getString());
  }

  @Test
  public void emptyStaysEmptyAndTheLengthLimitHolds()
  {
    FormView form = Phone.openPage(10);

    Phone.edit(form, Strings.get(260), "");
    assertEquals("", ((TextField) Phone.item(form, Strings.get(260))).getString());
    // The field holds at most four characters, so abcdefg is cut to abcd.
    Phone.edit(form, Strings.get(260), "abcdefg");
    assertEquals("abcd", ((TextField) Phone.item(form, Strings.get(260))).getString());
  }

  /**
   * Sends each character as its own key press and waits 100 ms after each one.
   */
  private static void typeSlowly(String keys) throws Exception
  {
    for (char key : keys.toCharArray())
    {
      Phone.press(key);
      Thread.sleep(100);
    }
  }

  @Test
  public void predictionComposesLearnsNewWordsAndOffersThemInTheNextField() throws Exception
  {
    FeatureFlags.setBits(238, (byte) 3);

    FormView form = Phone.openPage(13);

    openField(form, Strings.get(247));
    // The item fired from the left soft menu returns to the form and sets the menu label id to 50.
    Phone.press(Phone.LEFT_SOFT);
    Phone.press(Phone.FIRE);
    assertSame(form, Phone.shown());
    assertEquals(50, TextInput.getMenuLabelId());

    // Typing waits until the dictionary has loaded, because the word lookups below need it.
    assertTrue(Phone.await(() -> TextInput.getDictionary() != null));
    typeSlowly("aqz");
    // While a word is being composed nothing reaches the input line. RIGHT adds aqz to the
    // dictionary, where a lookup for a with 3 finds it, and FIRE puts it into the field.
    assertEquals("", form.input.getText());
    Phone.press(Phone.RIGHT);
    assertTrue(java.util.Arrays.stream(new WordDictionary().lookup('a', 3)).anyMatch(w -> ByteCodec.toText((byte[]) w).equals("aqz")));
    Phone.press(Phone.FIRE);
    assertTrue(((TextField) Phone.item(form, Strings.get(247))).getString().endsWith("aqz"));

    openField(form, Strings.get(247));
    typeSlowly("aqz");
    // The second time, the learnt word is offered, so FIRE takes it instead of leaving and the
    // line ends in aqzaqz; the next FIRE leaves.
    Phone.press(Phone.FIRE);
    assertTrue("fire takes the offered word", form.cursorEnabled);
    assertTrue(form.input.getText().endsWith("aqzaqz"));
    Phone.press(Phone.FIRE);

    // With flag 131 set, fig typed at the start comes out as Fig, and the word after the space is
    // expected to be learnt. The flag is turned off at the end because FeatureFlags is shared with
    // the other tests.
    FeatureFlags.setFlag(131, true);
    openField(form, Strings.get(247));
    while (form.input.getText().length() > 0)
      Phone.press(Phone.CLEAR);
    typeSlowly("fig ");
    assertEquals("Fig ", form.input.getText());
    assertTrue(Phone.await(() -> new WordDictionary().lookup('f', 3) != null));
    Phone.press(Phone.LEFT_SOFT, Phone.FIRE, Phone.FIRE);
    FeatureFlags.setFlag(131, false);
  }
}

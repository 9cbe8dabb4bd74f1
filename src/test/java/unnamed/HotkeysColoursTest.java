/*
 * Drives the hotkeys list (section 8) and the colours list (section 14) with keys and menu
 * actions, then reloads the stored options to check what was kept. Colour changes are checked in
 * FeatureFlags and in BaseView's copy.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class HotkeysColoursTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Phone.start();
  }

  @Test
  public void hotkeyIsAddedWithItsActionAndSaved()
  {
    ListView keys = (ListView) Phone.openSection(8);
    int rows = keys.getRowCount();

    // Action -4 opens key capture; '5' is the captured key, and DOWN, DOWN, FIRE picks its action
    // and returns to the list with one more row.
    Phone.menuAction(-4);
    assertTrue(Phone.shown() instanceof KeyCaptureScreen);
    Phone.press('5');
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
    assertSame(keys, Phone.shown());
    assertEquals(rows + 1, keys.getRowCount());
    Phone.menuAction(-6);
    FeatureFlags.reset();

    java.util.Hashtable map = new java.util.Hashtable();

    FeatureFlags.setup(map);
    // setup fills the map from key code to action, and key '5' must map to action 3.
    assertEquals(new Integer(3), map.get(new Integer('5')));

    keys = (ListView) Phone.openSection(8);
    // Hotkey rows are selected by their key code, and action -5 deletes the row.
    keys.setSelected('5');
    Phone.menuAction(-5);
    assertEquals(rows, keys.getRowCount());
  }

  @Test
  public void pickedColourIsAppliedAndKeptWhileCancelKeepsIt()
  {
    ListView colours = (ListView) Phone.openSection(14);
    int background = FeatureFlags.colors[0];

    Phone.press(Phone.FIRE);
    assertTrue(Phone.shown() instanceof ColorPicker);
    // Right soft in the picker cancels and returns to the list unchanged.
    Phone.press(Phone.LEFT, Phone.RIGHT_SOFT);
    assertSame(colours, Phone.shown());
    Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE);
    // Actions -2 and then, one row down, -1 make colour 1 equal colour 0, and action -3 keeps the
    // scheme.
    Phone.menuAction(-2);
    Phone.press(Phone.DOWN);
    Phone.menuAction(-1);
    Phone.menuAction(-3);
    FeatureFlags.reset();

    // One LEFT in the picker takes 0x08 from the red channel, turning 0xFFFFFF into 0xF7FFFF.
    assertEquals(background - 0x080000, FeatureFlags.colors[0]);
    assertEquals(FeatureFlags.colors[0], FeatureFlags.colors[1]);
    assertEquals(FeatureFlags.colors[0], BaseView.colors[0]);
  }

  @Test
  public void backOnTheListsMenuReturnsToTheListWithItsChanges()
  {
    ListView colours = (ListView) Phone.openSection(14);
    int background = FeatureFlags.colors[0];

    // Left soft opens the list's menu and right soft leaves it, back to the list that still holds
    // the picked colour.
    Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE, Phone.LEFT_SOFT, Phone.RIGHT_SOFT);
    assertSame(colours, Phone.shown());
    Phone.menuAction(-3);
    FeatureFlags.reset();

    assertEquals(background - 0x080000, FeatureFlags.colors[0]);
  }
}

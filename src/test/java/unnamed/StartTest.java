/*
 * Checks that after start the main screen is shown, that its left soft menu has two rows, and that
 * firing the selected row opens a settings menu of 16 rows with row 0 selected.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import jimm.Jimm;

public class StartTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Phone.start();
  }

  @Test
  public void startShowsMainScreenWhoseMenuOpensSettings()
  {
    assertSame(Jimm.current(), Phone.shown());
    Phone.press(Phone.LEFT_SOFT);
    assertTrue(Phone.shown() instanceof Menu);
    assertEquals(2, ((Menu) Phone.shown()).getRowCount());
    Phone.press(Phone.FIRE);

    Menu settings = (Menu) Phone.shown();

    assertEquals(16, settings.getRowCount());
    assertEquals(0, settings.getSelected());
  }
}

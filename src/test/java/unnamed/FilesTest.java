/*
 * Checks the file browser on the emulated root c/ under target/filesystem: options and colours are
 * exported, a changed setting is imported back, a file that is not options changes nothing, and a
 * wallpaper and an icon folder picked from c/ are kept. pick drives page 17's items through the
 * browser, and emptyRoot clears c/ before each test so only files the test writes are there.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class FilesTest
{
  /**
   * Phone.start creates this folder before any test runs.
   */
  private static final File C = new File(Phone.FILES, "c");

  @BeforeClass
  public static void start() throws Exception
  {
    Phone.start();
  }

  @Before
  public void emptyRoot()
  {
    for (File f : C.listFiles())
      f.delete();
  }

  /** On page 17, fire on the item, then in the browser open root c/ and fire on the row with this id. */
  private static void pick(int item, int row) throws Exception
  {
    FormView form = Phone.openPage(17);

    Phone.selectRow(form, Strings.get(item));
    // The first FIRE opens the browser and the second opens c/, where the row is picked by its id.
    Phone.press(Phone.FIRE, Phone.FIRE);
    ((ListView) Phone.shown()).setSelected(row);
    Phone.press(Phone.FIRE);
    // await polls for up to two seconds for the Menu that each pick ends with.
    assertTrue(Phone.await(() -> Phone.shown() instanceof Menu));
  }

  @Test
  public void optionsAndColoursAreExportedAndImportedBackWhileOtherFilesChangeNothing() throws Exception
  {
    FeatureFlags.setNumber(93, 42);
    // Row -2 writes into the folder: item 332 exports options and 340 exports colours, and both
    // files must be non-empty.
    pick(332, -2);
    pick(340, -2);
    assertTrue(new File(C, "options.opt").length() > 0);
    assertTrue(new File(C, "color_scheme.txt").length() > 0);

    // Number 93 and colour 2 are changed and flushed, so an import that works has something to
    // undo.
    FeatureFlags.setNumber(93, 7);
    FeatureFlags.colors[2] = 0x123456;
    FeatureFlags.flush();
    new FileOutputStream(new File(C, "bad.txt")).write("not options".getBytes());
    // Importing from row 0 must leave number 93 at 7, as the assertion shows.
    pick(191, 0);
    pick(278, 0);
    assertEquals(7, FeatureFlags.getNumber(93));

    // Rows 2 and 1 import the exported files; after reset, number 93 is back to 42 and colour 2 is
    // no longer 0x123456.
    pick(191, 2);
    pick(278, 1);
    FeatureFlags.reset();
    assertEquals(42, FeatureFlags.getNumber(93));
    assertNotEquals(0x123456, FeatureFlags.colors[2]);
  }

  @Test
  public void wallpaperAndIconFolderAreChosenAndKept() throws Exception
  {
    FormView form = Phone.openPage(6);

    Phone.selectRow(form, Strings.get(287));
    // These keys choose the built-in wallpaper.png, whose image is 176 pixels wide.
    Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT);
    assertEquals("wallpaper.png", FeatureFlags.getText(34));
    assertEquals(176, BaseView.getWallpaper().getWidth());

    // The images are copied into c/ so the browser has a wallpaper and a labels file to list.
    Files.copy(new File("src/main/resources/wallpaper.png").toPath(), new File(C, "wall.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
    Files.copy(new File("src/main/resources/labels.png").toPath(), new File(C, "labels.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
    Phone.openPage(0);
    Phone.press(Phone.RIGHT_SOFT);
    ((Menu) Phone.shown()).setSelected(6);
    Phone.press(Phone.FIRE);
    form = (FormView) Phone.shown();
    Phone.selectRow(form, Strings.get(287));
    Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
    ((ListView) Phone.shown()).setSelected(1);
    Phone.press(Phone.FIRE);
    // The row labelled "( ) " with string 218 is fired on to choose c/ as the icon folder.
    Phone.selectRow(form, "( ) " + Strings.get(218));
    Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.LEFT_SOFT);
    FeatureFlags.reset();

    assertEquals("/c/wall.png", FeatureFlags.getText(34));
    assertEquals("/c/", FeatureFlags.getText(43));
    // The labels icons come from the copied labels.png; icon 0 of the protocol set stays null.
    assertNotNull(Profiles.labels.getIcon(12));
    assertNull(Profiles.protocols.getIcon(0));
  }
}

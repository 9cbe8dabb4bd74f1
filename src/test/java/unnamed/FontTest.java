/*
 * Checks TextRenderer both with the bitmap font and without it. Probe draws red text on a white
 * 176 by 20 image and counts pixels. The first test loads Probe through the emulator's MIDlet
 * class loader, which serves /gfont.fnt, so the font loads. The second calls Probe directly, where
 * the test expects no font and the lcdui Font's widths.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

public class FontTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Phone.start();
  }

  /** Loaded on its own by the emulator's MIDlet class loader, which serves the resources. */
  public static final class Probe
  {
  /** Draws red text on white; gives {font loaded, red pixels, white pixels, width of "a\u4e00b" less width of "a b"}. */
  public static int[] draw()
  {
    Image image = Image.createImage(176, 20);
    Graphics g = image.getGraphics();
    int[] rgb = new int[176 * 20];
    int red = 0, white = 0;

    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, 176, 20);
    g.setColor(0xFF0000);
    TextRenderer.drawText(g, "Привет Hello", 2, 2, Graphics.TOP | Graphics.LEFT);
    image.getRGB(rgb, 0, 176, 0, 0, 176, 20);

    // A pixel counts as red when it is pure red or has full red with blue under 0x80; this also
    // counts pixels blended at glyph edges.
    for (int i = 0; i < rgb.length; i++)
      if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF)
        white++;
      else if ((rgb[i] & 0xFF00FF) == 0xFF0000 || (rgb[i] & 0xFF0000) == 0xFF0000 && (rgb[i] & 0xFF) < 0x80)
        red++;

    // The last value is 0 in the first test, so the ideograph advances as far as the space in the
    // bitmap font.
    return new int[] { BitmapFont.getInstance().pageImages == null ? 0 : 1, red, white,
                       TextRenderer.width(BaseView.font, "a\u4e00b") - TextRenderer.width(BaseView.font, "a b") };
  }
  }

  @Test
  public void screensDrawTextWithTheBitmapFontInTheirColour() throws Exception
  {
    MIDletClassLoader loader = new MIDletClassLoader(getClass().getClassLoader());

    // The classes are loaded anew from target/classes and target/test-classes, so Probe and
    // BitmapFont get their own statics, and the resource loader serves this loader's resources.
    loader.disableClassPreporcessing(org.microemu.Injected.class);
    loader.addURL(new File("target/classes").toURI().toURL());
    loader.addURL(new File("target/test-classes").toURI().toURL());
    MIDletResourceLoader.classLoader = loader;

    // Probe is called by reflection because this copy of the class is not the one the test was
    // compiled against.
    int[] drawn = (int[]) loader.loadClass("unnamed.FontTest$Probe").getMethod("draw").invoke(null);

    assertEquals(1, drawn[0]);
    assertTrue(drawn[1] > 50);
    // More than half of the 3520 pixels must stay white.
    assertTrue(drawn[2] > 176 * 20 / 2);
    assertEquals(0, drawn[3]);
  }

  @Test
  public void aFontThatDoesNotLoadFallsBackToThePhonesFont()
  {
    // Probe runs here in the test's own class loader, where the assertions expect no bitmap font.
    int[] drawn = Probe.draw();

    assertEquals(0, drawn[0]);
    assertTrue(drawn[1] > 50);
    assertEquals(BaseView.font.stringWidth("Hello"), TextRenderer.width(BaseView.font, "Hello"));
  }
}

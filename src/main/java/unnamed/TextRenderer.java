package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Text with the bitmap font (/gfont.fnt) when it loaded, else with the lcdui Font.
 * The font's glyph pages are tinted to the Graphics colour and kept in BitmapFont's
 * 27 slots (slotColours: colour, slotImages: pages, slotTimes: last use).
 */
final class TextRenderer
{
  private static int clock;

  private TextRenderer() {}

  private static BitmapFont font()
  {
    BitmapFont b = BitmapFont.getInstance();
    // No page images means the bitmap font did not load; callers then use the lcdui Font.
    return b.pageImages != null ? b : null;
  }

  static int fontHeight(Font f)
  {
    BitmapFont b = font();
    return b != null ? b.rowHeight : f.getHeight();
  }

  static int width(Font f, String s)
  {
    if (s == null || s.length() == 0)
      return 0;

    BitmapFont b = font();
    return b != null ? b.measureWidth(s, s.length()) : f.stringWidth(s);
  }

  static void drawText(Graphics g, String s, int x, int y, int anchor)
  {
    if (s == null || s.length() == 0)
      return;

    BitmapFont b = font();
    // Only the RGB bits pick a slot, so colours that differ only in the top byte share one tinted
    // set.
    Image[] pages = b != null ? pages(b, g.getColor() & 0xFFFFFF) : null;

    // A failed tint load also falls back to the lcdui Font.
    if (pages == null)
    {
      g.drawString(s, x, y, anchor);
      return;
    }

    // Glyphs are drawn from the top-left, so the anchor is turned into a top-left point first.
    if ((anchor & Graphics.RIGHT) != 0)
      x -= b.measureWidth(s, s.length());
    else if ((anchor & Graphics.HCENTER) != 0)
      x -= b.measureWidth(s, s.length()) / 2;

    if ((anchor & Graphics.BOTTOM) != 0)
      y -= b.rowHeight;
    else if ((anchor & Graphics.BASELINE) != 0)
      y -= b.ascent;

    for (int i = 0; i < s.length(); i++)
    {
      char ch = s.charAt(i);
      // A space is never drawn, and a char the font lacks is not drawn either; both still advance
      // by charAdvance.
      int k = ch == ' ' ? -1 : b.indexOf(ch);

      if (k >= 0 && b.charWidths[k] > 0)
        g.drawRegion(pages[b.charPage[k]], b.charX[k], b.charY[k], b.charWidths[k], b.rowHeight,
                     Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);

      x += b.charAdvance(ch);
    }
  }

  /** The pages tinted to colour: from its slot, else loaded into the least recently used one. */
  private static Image[] pages(BitmapFont b, int colour)
  {
    // Looking for a hit, this tracks the slot with the smallest last-use time, which is the one
    // replaced on a miss.
    int slot = 0;

    for (int i = 0; i < b.slotImages.length; i++)
    {
      if (b.slotImages[i] != null && b.slotColours[i] == colour)
      {
        // Every hit takes a new clock tick, so a colour in use is never the least recent.
        b.slotTimes[i] = ++clock;
        return b.slotImages[i];
      }

      if (b.slotTimes[i] < b.slotTimes[slot])
        slot = i;
    }

    Image[] loaded = b.loadImages(b.resourcePath, b.pagesOffset, colour);

    // On a failed load the slots stay as they were.
    if (loaded == null)
      return null;

    b.slotImages[slot] = loaded;
    b.slotColours[slot] = colour;
    b.slotTimes[slot] = ++clock;
    return loaded;
  }
}

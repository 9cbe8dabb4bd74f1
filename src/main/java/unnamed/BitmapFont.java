/*
 * Loads a bitmap font from a packed resource and measures text drawn with it. The constructor
 * reads the metrics header, a character-set string, one signed width byte per character and a list
 * of embedded page images, then places every glyph on those pages row by row. indexOf, charAdvance
 * and measureWidth turn characters into pixel advances using the arrays the constructor filled.
 * loadImages and its static helpers read a further image list from a resource, tint the palette of
 * each PNG toward one colour and rebuild the palette chunk's CRC so the image still decodes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class BitmapFont
{
  private static BitmapFont instance;

  private String charset;
  public int[] charWidths;
  public int[] charX;
  public int[] charY;
  public int[] charPage;
  public Image[] pageImages;

  public int rowHeight;
  public int ascent;
  public int charSpacing;
  public int extraSpacing;
  public int spaceWidth;

  public int[] slotTimes;
  public int[] slotColours;
  public Image[][] slotImages;
  public int mode;

  public static BitmapFont getInstance()
  {
    // Built lazily on first call, so every caller shares one font.
    if (instance == null)
      instance = new BitmapFont("/gfont.fnt");

    return instance;
  }

  public int state = 0;
  public int pagesOffset = 0;
  public String resourcePath;
  public Image[] glyphImages;

  /**
   * Any IOException is swallowed, so a missing or short resource leaves the arrays null rather
   * than failing.
   */
  private BitmapFont(String glyphResource)
  {
    try
    {
      InputStream glyphStream = new Object().getClass().getResourceAsStream(glyphResource);

      if (glyphStream == null)
        throw new IOException();

      DataInputStream input = new DataInputStream(glyphStream);

      // Starts as the stream's byte count minus one; the page loop below subtracts each image's
      // length plus its two-byte length prefix.
      pagesOffset = input.available() - 1;
      resourcePath = glyphResource;

      input.readByte();

      rowHeight = input.readByte();
      ascent = input.readByte();
      charSpacing = input.readByte();
      extraSpacing = input.readByte();
      spaceWidth = input.readByte();

      charset = input.readUTF();
      int charCount = charset.length();

      charWidths = new int[charCount];
      charX = new int[charCount];
      charY = new int[charCount];
      charPage = new int[charCount];

      // Widths are signed bytes, so -128..127; a negative value marks a copy of another glyph,
      // handled in the layout loop.
      for (int i = 0; i < charCount; i++)
        charWidths[i] = input.readByte();

      byte pageCount = input.readByte();

      glyphImages = new Image[pageCount];

      for (int i = 0; i < pageCount; i++)
      {
        short imageSize = input.readShort();
        byte[] imageBytes = new byte[imageSize];

        input.readFully(imageBytes, 0, imageSize);

        glyphImages[i] = Image.createImage(imageBytes, 0, imageSize);
        pagesOffset -= imageSize + 2;
      }

      input.close();
      pageImages = glyphImages;

      int cursorX = 0;
      int cursorY = 0;
      int pageIndex = 0;
      // The layout needs at least one page image, since page 0's size is read before any glyph is
      // placed.
      int pageWidth = pageImages[0].getWidth();
      int pageHeight = pageImages[0].getHeight();

      for (int i = 0; i < charCount; i++)
      {
        //Cloned
        if (charWidths[i] < 0)
        {
          // The copied fields only hold values once the layout loop has passed the source index,
          // so the source has to be an earlier character.
          int src = -charWidths[i];

          charWidths[i] = charWidths[src];
          charX[i] = charX[src];
          charY[i] = charY[src];
          charPage[i] = charPage[src];
        }
        else
        {
          // Wraps to the next row when the glyph would cross the page edge. For example, with page
          // width 64, cursorX 60 and width 6, 66 > 64, so the glyph starts at x 0 one rowHeight
          // lower; it moves to the next page when that row would not fit.
          if (cursorX + charWidths[i] > pageWidth)
          {
            cursorX = 0;
            cursorY += rowHeight;

            if (cursorY + rowHeight > pageHeight)
            {
              cursorY = 0;
              pageIndex++;

              pageWidth = pageImages[pageIndex].getWidth();
              pageHeight = pageImages[pageIndex].getHeight();
            }
          }

          charX[i] = cursorX;
          charY[i] = cursorY;
          charPage[i] = pageIndex;
          cursorX += charWidths[i];
        }
      }

      slotColours = new int[27];
      slotTimes = new int[27];
      slotImages = new Image[27][];

      if (instance == null)
        instance = this;
    }
    catch (IOException e) {}
  }

  public final int indexOf(char ch)
  {
    try
    {
      return charset.indexOf(ch);
    }
    catch (IndexOutOfBoundsException e)
    {
      return -1;
    }
  }

  /**
   * Spaces and characters missing from the charset both advance by spaceWidth. For example,
   * spaceWidth 3 and charSpacing 1 give 4.
   */
  public final int charAdvance(char ch)
  {
    if (ch == ' ')
      return spaceWidth + charSpacing;

    int idx = indexOf(ch);

    if (idx < 0)
      return spaceWidth + charSpacing;

    return charWidths[idx] + charSpacing;
  }

  /**
   * Sums advances over the first length characters, so length cannot exceed text.length().
   */
  public final int measureWidth(String text, int length)
  {
    int total = 0;

    for (int i = 0; i < length; i++)
      total += charAdvance(text.charAt(i));

    return total;
  }

  /**
   * The list is a count byte followed by length-prefixed images. An image with no PLTE chunk
   * leaves a null entry, and an exception partway through returns the entries built so far.
   */
  public final Image[] loadImages(String resourceName, int byteOffset, int color)
  {
    InputStream inputStream = getClass().getResourceAsStream(resourceName);
    DataInputStream input = new DataInputStream(inputStream);

    Image[] result = null;

    try
    {
      input.skip(byteOffset);

      byte imageCount = input.readByte();

      result = new Image[imageCount];

      for (int i = 0; i < imageCount; i++)
      {
        short imageSize = input.readShort();
        byte[] data = new byte[imageSize];

        input.readFully(data, 0, imageSize);

        if (!matchesTag(data, 0, ""))
          return null;

        // Searching starts at byte 8, just past the PNG signature.
        int paletteOffset = findChunk(data, 8, "PLTE");

        if (paletteOffset >= 0)
        {
          tintPng(data, paletteOffset, color);
          result[i] = Image.createImage(data, 0, imageSize);
        }
      }
    }
    catch (Exception e) {}
    finally
    {
      try
      {
        inputStream.close();
      }
      catch (IOException e) {}
    }

    return result;
  }

  /**
   * Walks the chunks in order: 4-byte length, 4-byte type, data, 4-byte CRC, hence the step of
   * length + 12. Reading past the array ends the loop with -1.
   */
  private static int findChunk(byte[] pngData, int offset, String tag)
  {
    int pos = offset;

    while (true)
    {
      try
      {
        int chunkLen = readInt(pngData, pos);

        if (matchesTag(pngData, pos + 4, tag))
          return pos;

        pos += chunkLen + 4 + 4 + 4;
      }
      catch (Exception e)
      {
        break;
      }
    }

    return -1;
  }

  private static boolean matchesTag(byte[] data, int offset, String tag)
  {
    for (int i = 0; i < tag.length(); i++)
    {
      if ((byte) tag.charAt(i) != data[i + offset])
        return false;
    }

    return true;
  }

  private static int readInt(byte[] bytes, int start)
  {
    // Big-endian read; the top byte's sign extension is pushed out by the shift of 24, and the
    // masks drop it from the lower bytes.
    return bytes[start] << 24 |
           bytes[++start] << 16 & 0x00FF0000 |
           bytes[++start] << 8 & 0x0000FF00 |
           bytes[++start] & 0x000000FF;
  }

  private static void tintPng(byte[] data, int offset, int color)
  {
    int length = readInt(data, offset);
    // Skips the length and type fields to reach the palette entries, which take three bytes each.
    int pos = offset + 8;

    int colorR = color >>> 16 & 0xFF;
    int colorG = color >>> 8 & 0xFF;
    int colorB = color & 0xFF;

    for (int i = 0; i < length / 3; i++)
    {
      int gray = (data[pos] & 0xFF) +
                 (data[pos + 1] & 0xFF) +
                 (data[pos + 2] & 0xFF);

      gray /= 3;

      // Black maps to the target colour and white stays white. For example, with colour 0xFF0000
      // and gray 128, R is 255 + 128*0/255 = 255 and G is 0 + 128*255/255 = 128.
      data[pos++] = (byte) (colorR + gray * (255 - colorR) / 255);
      data[pos++] = (byte) (colorG + gray * (255 - colorG) / 255);
      data[pos++] = (byte) (colorB + gray * (255 - colorB) / 255);
    }

    //Recompute the chunk CRC over type and data
    int crc = 0xFFFFFFFF;
    int bytesLeft = length + 4;
    int crcPos = offset + 4;

    // Bitwise CRC-32 over the four type bytes and the data, as PNG chunks require; a stale CRC
    // would make the changed chunk fail to decode.
    while (bytesLeft-- != 0)
    {
      int val = (crc ^ data[crcPos++]) & 0xFF;

      for (int i = 8; i > 0; i--)
        val = (val & 1) == 1 ? 0xEDB88320 ^ (val >>> 1) : val >>> 1;

      crc = (crc >>> 8) ^ val;
    }

    crc ^= 0xFFFFFFFF;

    int crcDst = offset + 4 + 4 + length;

    data[crcDst++] = (byte) (crc >> 24);
    data[crcDst++] = (byte) (crc >>> 16);
    data[crcDst++] = (byte) (crc >>> 8);
    data[crcDst] = (byte) crc;
  }
}

/*
 * Edits a colour as three 0..255 parts in a four-row list: rows 0..2 are red, green and blue with
 * a bar each, and row 3 is a swatch of the result. Left and right change the selected part, and
 * the title shows the value in hex. The soft keys hand the colour, or a cancel, to the
 * ClearColorAction instead of the BaseView command listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/** Edits a 0xRRGGBB colour: a row with a bar for each component and a swatch row below. */
public final class ColorPicker extends BaseView
{
  private final int[] parts = new int[3];
  private final ClearColorAction listener;

  public ColorPicker(int colour, ClearColorAction listener)
  {
    super(null);
    this.listener = listener;

    // Part i takes the bits from 16 - 8i upward: red first, blue last.
    for (int i = 0; i < 3; i++)
      parts[i] = (colour >> (16 - 8 * i)) & 0xFF;

    addCommand(TextSaver.selectCommand, 1);
    addCommand(new Command(Strings.get(405), Command.CANCEL, 1), 2);
    updateTitle();
  }

  private int colour()
  {
    return (parts[0] << 16) | (parts[1] << 8) | parts[2];
  }

  private void updateTitle()
  {
    // OR-ing 0x1000000 forces seven hex digits, so dropping the first one keeps leading zeros:
    // 0x00FF00 gives "#00FF00".
    title = "#" + Integer.toHexString(0x1000000 | colour()).substring(1).toUpperCase();
  }

  public int getRowCount()
  {
    return 4;
  }

  protected boolean handleAction(int action)
  {
    if (action == FIRE)
      softKey(1);
    else if (action != LEFT && action != RIGHT)
      return false;
    else if (cursorRow < 3)
    {
      // Changes the part in steps of 8, clamped: 250 + 8 gives 255. On the swatch row, left and
      // right are consumed without any change.
      parts[cursorRow] = Math.max(0, Math.min(255, parts[cursorRow] + (action == LEFT ? -8 : 8)));
      updateTitle();
      repaint();
    }

    return true;
  }

  protected void softKey(int position)
  {
    // Any position other than 1 cancels.
    if (position == 1)
      listener.pick(colour());
    else
      listener.cancel();
  }

  protected void paintRow(Graphics g, int row, int x, int y, int width, int height, int totalRows)
  {
    if (selectedRow)
    {
      g.setColor(colors[2]);
      g.fillRect(x, y, width, height);
    }

    if (row == 3)
    {
      g.setColor(colour());
      g.fillRect(x + 2, y + 2, width - 4, height - 4);
      return;
    }

    int labelW = 0;

    // Uses the widest of the three part labels, so the bars of all rows start at the same x.
    for (int i = 0; i < 3; i++)
      labelW = Math.max(labelW, TextRenderer.width(font, Strings.get(408 + i)));

    String value = Integer.toString(parts[row]);
    int textY = y + (height - TextRenderer.fontHeight(font)) / 2;
    int barX = x + labelW + 6;
    int barW = width - barX - TextRenderer.width(font, "255") - 6;

    g.setColor(selectedRow ? colors[3] : rowColor(row));
    TextRenderer.drawText(g, Strings.get(408 + row), x + 2, textY, Graphics.TOP | Graphics.LEFT);
    TextRenderer.drawText(g, value, x + width - 2, textY, Graphics.TOP | Graphics.RIGHT);
    g.drawRect(barX, y + 3, barW, height - 7);
    g.setColor(0xFF << (16 - 8 * row));
    // Fills the bar in the part's pure colour, in proportion to its value out of 255.
    g.fillRect(barX + 1, y + 4, (barW - 1) * parts[row] / 255, height - 8);
  }
}

/*
 * Keeps parallel vectors of row texts and ids, plus an icon table indexed by row plus one, and
 * paints each row from them. Rows are selected by id, and fire either notifies the list listener
 * or acts as the left soft key.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import jimm.Jimm;

/** A flat list of rows, each a text, an icon and an id. */
public class ListView extends BaseView
{
  private final Vector texts = new Vector();
  private final Vector ids = new Vector();
  /** Row icons, one-based: row r shows slot r + 1. */
  private ImageSprite[] icons = new ImageSprite[1];
  private ListListener listListener;
  protected byte style;

  public ListView(String title, byte style)
  {
    super(title);
    this.style = style;
  }

  public final void setStyle(int style)
  {
    this.style = (byte) style;
  }

  public final void add(String text, ImageSprite icon, int id)
  {
    texts.addElement(text == null ? "" : text);
    ids.addElement(new Integer(id));

    // The new row's index is size minus one, so texts.size() is its one-based icon slot; a row
    // added without an icon leaves that slot empty.
    if (icon != null)
      insert(texts.size(), icon, false);

    invalidate();
  }

  public final void setIconAt(ImageSprite icon, int row, int slot)
  {
    insert(slot, icon, false);
  }

  /** Puts an icon into a slot of the table, replacing the one there. */
  public final void insert(int slot, ImageSprite icon, boolean shift)
  {
    // Grows the table to exactly slot + 1 entries and keeps the old icons: slot 4 in a length-2
    // table gives length 5.
    if (slot >= icons.length)
    {
      ImageSprite[] grown = new ImageSprite[slot + 1];

      System.arraycopy(icons, 0, grown, 0, icons.length);
      icons = grown;
    }

    icons[slot] = icon;
    invalidate();
  }

  /** The id of the selected row, -1 when the list is empty. */
  public final int getSelected()
  {
    // An empty list, as after clear, gives -1 because cursorRow 0 is not below an id count of 0.
    return cursorRow < ids.size() ? ((Integer) ids.elementAt(cursorRow)).intValue() : -1;
  }

  /** Selects the row with this id. */
  public final void setSelected(int id)
  {
    // With duplicate ids the first matching row wins; an unknown id leaves the selection as it is.
    int row = ids.indexOf(new Integer(id));

    if (row >= 0)
      selectRow(row);
  }

  public final void clear()
  {
    texts.removeAllElements();
    ids.removeAllElements();
    icons = new ImageSprite[1];
    cursorRow = 0;
    invalidate();
  }

  public final void show()
  {
    Jimm.show(this);
  }

  public final void setMenuListener(ListListener l)
  {
    listListener = l;
  }

  public final int getRowCount()
  {
    return texts.size();
  }

  protected boolean handleAction(int action)
  {
    if (action != FIRE || getRowCount() == 0)
      return false;

    if (listListener != null)
      listListener.onShown(this);
    else
      softKey(1);

    return true;
  }

  protected final void paintRow(Graphics g, int row, int x, int y, int width, int height, int totalRows)
  {
    if (selectedRow)
    {
      g.setColor(colors[2]);
      g.fillRect(x, y, width, height);
    }

    int textX = x + 2;

    // A table of length one holds no icons, so text starts 2 pixels in; once the table has grown,
    // every row reserves 18 pixels for an icon, even a row without one.
    if (icons.length > 1)
    {
      if (row + 1 < icons.length && icons[row + 1] != null)
        icons[row + 1].draw(g, x + 1, y + 1);

      textX += 18;
    }

    g.setColor(selectedRow ? colors[3] : rowColor(row));
    TextRenderer.drawText(g, (String) texts.elementAt(row), textX, y + (height - TextRenderer.fontHeight(font)) / 2, Graphics.TOP | Graphics.LEFT);
  }
}

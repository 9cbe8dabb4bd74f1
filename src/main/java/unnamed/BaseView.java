/*
 * Lays out and paints a scrolling list; subclasses supply only getRowCount and paintRow. The
 * screen is a title bar, the rows, and a bottom bar of the same height that holds the soft-key
 * labels. cursorRow is the selection and topRow the first visible row; refreshState and
 * updateLayout keep the two in step. Keys reach fireEvent, which moves the selection, asks
 * handleAction or presses a soft key. Pointer presses find their row through cachedRows, which
 * paintScreen fills on each paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jimm.Jimm;

/**
 * The list machinery of every view: a caption, rows with a selection that moves with the keys
 * and the pointer, two soft keys, the colour scheme and the wallpaper.
 */
public abstract class BaseView extends Screen
{
  /** Slots of actionAt: up, down, left, right, fire. */
  private static final int[] ACTIONS = { UP, DOWN, LEFT, RIGHT, FIRE };

  public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * Holds the FeatureFlags array itself, not a copy, so colours copied into it show on the next
   * paint; paintScreen uses slot 0 for the background, 4..7 for the bars and 10 for the scrollbar.
   */
  protected static int[] colors;
  private static Image wallpaper;
  /**
   * getWallpaper returns this while no wallpaper is set, so callers always get an image.
   */
  private static final Image defaultWallpaper = Image.createImage(1, 1);

  protected String title;
  protected boolean useSettings;
  protected final TextBuffer measureBuffer = new TextBuffer();
  /** The selected row. */
  protected int cursorRow;
  /** True while the selected row is painted. */
  protected boolean selectedRow;
  protected boolean flatMode;
  /** Rows moved by a repeated up or down key. */
  protected int scrollStep = 1;
  /** The row painted in each line of the last paint; null until the next paint. */
  protected int[] cachedRows;
  protected boolean textDirty;
  /**
   * First visible row; only updateLayout moves it.
   */
  private int topRow;
  /**
   * True only while paintScreen runs.
   */
  private boolean busy;

  /** Soft-key commands: 1 left, 2 right. */
  protected final Command[] softCommands = new Command[3];
  /** Further commands, offered in a menu on the left soft key. */
  protected final Vector extraCommands = new Vector();
  protected CommandListener listener;

  protected BaseView(String title)
  {
    this.title = title;
    initFeatures();
  }

  public static void initFeatures()
  {
    colors = FeatureFlags.colors;
  }

  public static int fieldWidth()
  {
    return Jimm.current().getWidth();
  }

  public static String getScreenInfo()
  {
    return fieldWidth() + "x" + KeyNames.screenHeight();
  }

  public static int shadeColor(int color)
  {
    // Halves each channel. The shift lets bits slide into the next channel down, and the mask
    // clears them, so 0xFF8040 becomes 0x7F4020.
    return (color >> 1) & 0x7F7F7F;
  }

  public static Image getWallpaper()
  {
    return wallpaper == null ? defaultWallpaper : wallpaper;
  }

  public static void setWallpaper(Image image)
  {
    wallpaper = image;
  }

  /** Lets the main screen take up changed settings. */
  public static void applyChanges()
  {
    Jimm.current().prepare();
  }

  public abstract int getRowCount();

  protected abstract void paintRow(Graphics g, int row, int x, int y, int width, int height, int totalRows);

  public final int headerHeight()
  {
    // Also the height of the bottom soft-key bar.
    return TextRenderer.fontHeight(font) + 4;
  }

  protected final int rowHeight()
  {
    // At least 16 pixels for the text plus 2 of gap, so with a 14-pixel font the rows are 18 high.
    return Math.max(TextRenderer.fontHeight(font), 16) + 2;
  }

  private int listBottom()
  {
    // In cursor mode the list stops at panelTop; otherwise it stops above the bottom bar.
    return cursorEnabled ? panelTop : getHeight() - headerHeight();
  }

  public final int getLineCount()
  {
    // With a height of 208 and a 14-pixel font: header 18, list bottom 190, rows 18, so (190 - 18)
    // / 18 = 9 lines.
    return (listBottom() - headerHeight()) / rowHeight();
  }

  protected int innerWidth()
  {
    return TextRenderer.fontHeight(font);
  }

  protected int rowColor(int row)
  {
    return colors[1];
  }

  protected final int actionAt(int slot)
  {
    return ACTIONS[slot];
  }

  protected final boolean isBusy()
  {
    return busy;
  }

  public void prepare()
  {
    loadSettings();
    refreshState();
    invalidate();
  }

  protected void showNotify()
  {
    prepare();
  }

  protected void loadSettings()
  {
    initFeatures();
  }

  public final int getSelectedRow()
  {
    return cursorRow;
  }

  public final void selectRow(int row)
  {
    cursorRow = row;
    refreshState();
    updateView();
  }

  protected void moveTo(int direction, boolean wrap)
  {
    int count = getRowCount();

    // An empty list leaves the selection alone.
    if (count == 0)
      return;

    int row = cursorRow + direction;

    // Past either end, the selection wraps or stops: with 5 rows and row 4 selected, +1 gives row
    // 0 when wrapping and stays at row 4 when not.
    if (row < 0)
      row = wrap ? count - 1 : 0;
    else if (row >= count)
      row = wrap ? 0 : count - 1;

    selectRow(row);
  }

  public void moveSelection(int direction)
  {
    moveTo(direction, false);
  }

  protected void refreshState()
  {
    int count = getRowCount();

    // Clamps the selection after the rows change. With no rows it ends at 0, because the second
    // test undoes the -1 set by the first.
    if (cursorRow >= count)
      cursorRow = count - 1;

    if (cursorRow < 0)
      cursorRow = 0;

    updateLayout();
  }

  /** Scrolls so that the selected row is in sight. */
  protected final void updateLayout()
  {
    // At least one line, so the selected row stays in sight even when less than a row fits; with 9
    // lines, topRow 0 and row 12 selected, topRow becomes 4.
    int lines = Math.max(1, getLineCount());

    if (cursorRow < topRow)
      topRow = cursorRow;
    else if (cursorRow >= topRow + lines)
      topRow = cursorRow - lines + 1;
  }

  public final void invalidate()
  {
    // Pointer presses on rows are ignored until the next paint fills cachedRows again.
    cachedRows = null;
    repaint();
  }

  protected final void updateView()
  {
    repaint();
  }

  /** What the view does with an action; false leaves it to the default. */
  protected boolean handleAction(int action)
  {
    return false;
  }

  protected boolean toggleExpand()
  {
    return handleAction(actionAt(4));
  }

  /** A pointer press at x in a row width wide; true lets a press on the selected row fire. */
  protected boolean onDragScroll(int scrollDirection, int x, int width)
  {
    return true;
  }

  protected void onDeselect()
  {
  }

  protected void fireEvent(int keyCode, int type, int action)
  {
    switch (action)
    {
    case UP:
    case DOWN:
      // Up and down wrap; a press of type 3 moves scrollStep rows at a time, any other type moves
      // one row.
      moveTo((action == UP ? -1 : 1) * (type == 3 ? scrollStep : 1), true);
      break;
    case LEFT:
    case RIGHT:
      // Left and right go to handleAction first, and move the selection one row without wrapping
      // only when it declines.
      if (!handleAction(action))
        moveSelection(action == LEFT ? -1 : 1);
      break;
    case FIRE:
      if (type == 1)
        toggleExpand();
      break;
    // 0x100000 presses the left soft key, 0x100001 and 0x100003 the right one; pointerPressed
    // sends the first two.
    case 0x100000:
      softKey(1);
      break;
    case 0x100001:
    case 0x100003:
      softKey(2);
      break;
    default:
      break;
    }
  }

  /** The soft key at position 1 (left) or 2 (right): its command, or the menu of further ones. */
  protected void softKey(int position)
  {
    Command cmd = softCommands[position];

    // An empty slot does nothing even when further commands exist, so the menu also needs a
    // command in slot 1.
    if (cmd == null || listener == null)
      return;

    if (position == 1 && extraCommands.size() > 0)
    {
      final BaseView view = this;
      Menu popup = new Menu(this);

      for (int i = 0; i < extraCommands.size(); i++)
        popup.addTextItem(((Command) extraCommands.elementAt(i)).getLabel(), (byte) i);

      popup.setListener(new MenuListener()
      {
        public void onMenuAction(Menu source, byte action)
        {
          source.dismiss();
          view.listener.commandAction((Command) view.extraCommands.elementAt(action), view);
        }
      });
      popup.show();
    }
    else
      listener.commandAction(cmd, this);
  }

  public final void addCommand(Command cmd, int position)
  {
    // position is 1 or 2; slot 0 is never used.
    softCommands[position] = cmd;
    repaint();
  }

  public void addCommand(Command cmd)
  {
    // A command already listed is not added twice.
    if (!extraCommands.contains(cmd))
      extraCommands.addElement(cmd);
  }

  public void removeCommand(Command cmd)
  {
    extraCommands.removeElement(cmd);

    // Also clears the command from both soft-key slots.
    for (int i = 1; i < softCommands.length; i++)
      if (softCommands[i] == cmd)
        softCommands[i] = null;

    repaint();
  }

  public void setCommandListener(CommandListener l)
  {
    listener = l;
  }

  protected void pointerPressed(int x, int y)
  {
    int bar = headerHeight();

    // A press in the bottom bar counts as a soft key: the left half is the left key, the right
    // half the right key. In cursor mode it goes through dispatchKey; otherwise it goes straight
    // to fireEvent as a type 1 press.
    if (y >= getHeight() - bar)
    {
      int key = x < getWidth() / 2 ? 0x100000 : 0x100001;

      if (cursorEnabled)
        dispatchKey(key);
      else
        fireEvent(0, 1, key);

      return;
    }

    int line = (y - bar) / rowHeight();

    // Row presses are ignored in cursor mode, before the first paint, and below the last painted
    // line.
    if (cursorEnabled || cachedRows == null || y < bar || line >= cachedRows.length)
      return;

    int row = cachedRows[line];
    // Taken before selectRow changes cursorRow. A press on the row already selected fires it when
    // onDragScroll agrees; a press on another row only selects it.
    boolean same = row == cursorRow;

    selectRow(row);

    if (onDragScroll(0, x, getWidth()) && same)
      toggleExpand();
  }

  protected final void paintScreen(Graphics g)
  {
    busy = true;

    int w = getWidth();
    int h = getHeight();
    int bar = headerHeight();
    int rowH = rowHeight();
    int bottom = listBottom();

    g.setFont(font);
    g.setColor(colors[0]);
    g.fillRect(0, 0, w, h);

    // Centred in the list area; the bars painted later cover any part that reaches into them.
    if (wallpaper != null)
      g.drawImage(wallpaper, w / 2, (bar + bottom) / 2, Graphics.HCENTER | Graphics.VCENTER);

    int count = getRowCount();
    // Counts the rows from topRow that both exist and fit, never fewer than zero.
    int lines = Math.max(0, Math.min(count - topRow, (bottom - bar) / rowH));
    int[] painted = new int[lines];

    for (int i = 0; i < lines; i++)
    {
      int row = topRow + i;
      int y = bar + i * rowH;

      painted[i] = row;
      // paintRow reads selectedRow to highlight the selected row; each row is clipped to its own
      // line, and 3 pixels are left for the scrollbar.
      selectedRow = row == cursorRow;
      g.setClip(0, y, w, rowH);
      paintRow(g, row, 0, y, w - 3, rowH, count);
    }

    g.setClip(0, 0, w, h);
    // Kept for pointerPressed: cachedRows[line] is the row painted on that line.
    cachedRows = painted;

    // Drawn only when rows are hidden. With a 172-pixel area, 20 rows, 9 lines and topRow 4, it
    // starts 172*4/20 = 34 pixels down and is 172*9/20 = 77 high, never less than 3.
    if (count > lines && count > 0)
    {
      g.setColor(colors[10]);
      g.fillRect(w - 3, bar + (bottom - bar) * topRow / count, 3, Math.max(3, (bottom - bar) * lines / count));
    }

    g.setColor(colors[4]);
    g.fillRect(0, 0, w, bar);
    g.setColor(colors[5]);

    if (title != null)
      TextRenderer.drawText(g, title, w / 2, 2, Graphics.TOP | Graphics.HCENTER);

    g.setColor(colors[6]);
    g.fillRect(0, h - bar, w, bar);
    g.setColor(colors[7]);

    if (softCommands[1] != null)
      TextRenderer.drawText(g, cursorEnabled ? Strings.get(401) : softCommands[1].getLabel(), 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);

    if (softCommands[2] != null)
      TextRenderer.drawText(g, softCommands[2].getLabel(), w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);

    if (cursorEnabled)
      TextRenderer.drawText(g, modeLabel, w / 2, h - 2, Graphics.BOTTOM | Graphics.HCENTER);

    busy = false;
    onDeselect();
  }
}

/*
 * A screen with no rows that passes the code of each non-zero key event of type 1 to a
 * HotkeyCaptureListener, while the soft keys and back keep the base screen's handling.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import jimm.Jimm;

/** Waits for one key and hands its raw code to the listener; the right soft key cancels. */
public final class KeyCaptureScreen extends BaseView
{
  private final Displayable parent;
  private final HotkeyCaptureListener listener;

  public KeyCaptureScreen(Displayable parent, String prompt, HotkeyCaptureListener listener)
  {
    super(prompt);
    this.parent = parent;
    this.listener = listener;
    addCommand(new Command(Strings.get(405), Command.CANCEL, 1), 2);
  }

  public int getRowCount()
  {
    return 0;
  }

  protected void paintRow(Graphics g, int row, int x, int y, int width, int height, int totalRows)
  {
  }

  protected void fireEvent(int keyCode, int type, int action)
  {
    // These are the action codes KeyNames.actionCode gives the two soft keys and back, so those
    // keys are never captured.
    if (action == 0x100000 || action == 0x100001 || action == 0x100003)
      super.fireEvent(keyCode, type, action);
    else if (type == 1 && keyCode != 0)
      listener.onKey(keyCode);
  }

  protected void softKey(int position)
  {
    // Position 2 holds the cancel command added in the constructor; it returns to the parent
    // screen without calling the listener.
    if (position == 2)
      Jimm.show(parent);
  }
}

package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

/** A list of actions over a parent screen: fire reports the chosen action to its listener. */
public class Menu extends ListView
{
  private Displayable parent;
  private MenuListener listener;
  /**
   * This is -1 until a row is first chosen.
   */
  private byte action = -1;

  public Menu(Displayable parent)
  {
    super(Strings.get(401), (byte) 0);
    this.parent = parent;
    addCommand(TextSaver.selectCommand, 1);
    addCommand(TextSaver.backCommand, 2);
  }

  public final void addItem(int stringId, ImageSprite icon, byte action)
  {
    add(Strings.get(stringId), icon, action);
  }

  public final void addLabeledItem(String text, ImageSprite icon, byte action)
  {
    add(text, icon, action);
  }

  public final void addTextItem(String text, byte action)
  {
    add(text, null, action);
  }

  public final void addKeyItem(int stringId, byte action)
  {
    add(Strings.get(stringId), null, action);
  }

  public final void setListener(MenuListener l)
  {
    listener = l;
  }

  /** The action last chosen. */
  public final byte getAction()
  {
    return action;
  }

  public final Displayable getCurrent()
  {
    return parent;
  }

  public final void setCurrent(Menu menu)
  {
    // The parent may be another menu, so dismiss returns to it.
    parent = menu;
  }

  /** Back to the parent screen. */
  public final void dismiss()
  {
    Jimm.show(parent);
  }

  /** Back to the main screen. */
  public final void close()
  {
    Jimm.show(Jimm.current());
  }

  protected final boolean handleAction(int gameAction)
  {
    if (gameAction != FIRE || getRowCount() == 0)
      return false;

    // Row ids are the actions, so they must fit in a byte.
    action = (byte) getSelected();
    // A listener must be set before fire, or this throws NullPointerException.
    listener.onMenuAction(this, action);

    return true;
  }

  /**
   * Left chooses; right is back, which a listener that takes commands decides itself, except over
   * a list whose commands that listener takes: there back only returns to the list.
   */
  protected final void softKey(int position)
  {
    // Left is the same as fire on the selected row.
    if (position == 1)
      handleAction(FIRE);
    else if (listener instanceof CommandListener && !(parent instanceof BaseView && ((BaseView) parent).listener == listener))
      ((CommandListener) listener).commandAction(TextSaver.backCommand, this);
    else
      dismiss();
  }
}

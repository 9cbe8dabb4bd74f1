package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen: a full-screen canvas that hosts the bottom-line TextInput. While the input
 * line is open (cursorEnabled), key presses and repeats go to it and it is painted over the screen.
 */
public abstract class Screen extends Canvas
{
  public boolean cursorEnabled;
  public boolean dirty;
  /** The one input line of every screen: prediction's worker thread runs on it. */
  protected static TextInput input;
  /** The input line's text when it last closed. */
  protected String value = "";
  protected String modeLabel = "";
  /** Top of the input line while it is open. */
  protected int panelTop;

  protected Screen()
  {
    setFullScreenMode(true);
  }

  public final Screen getEditor()
  {
    return this;
  }

  public final void setDirty(boolean d)
  {
    dirty = d;
  }

  public final void setValue(String text)
  {
    value = text;
  }

  public final void positionPanel(int x, int y)
  {
    panelTop = y;
    repaint();
  }

  public final void updateMode(boolean picker, boolean prediction)
  {
    // The picker shows "#?" in place of the mode. The star is added only while prediction is on
    // and TextInput's menu label id is 50.
    modeLabel = picker ? "#?" : input.getModeLabel() + (prediction && TextInput.getMenuLabelId() == 50 ? "*" : "");
    repaint();
  }

  public final void hideCursor()
  {
    modeLabel = "";
    repaint();
  }

  /** Soft keys pressed while the input line is open: left gives its options, right closes it. */
  public final void dispatchKey(int action)
  {
    // Any other soft-key action reaches the input line as key code 0, type 1 and action 0x100003.
    if (action == 0x100000)
      OptionsMenu.show(input, this);
    else
      input.handleKey(0, 1, 0x100003);
  }

  protected void keyPressed(int keyCode)
  {
    routeKey(keyCode, 1);
  }

  protected void keyRepeated(int keyCode)
  {
    // Repeats take the same route as presses: type 3 marks a repeat, type 1 a first press.
    routeKey(keyCode, 3);
  }

  /** A key goes to the open input line, else to the screen; what it throws is printed and the phone goes on. */
  private void routeKey(int keyCode, int type)
  {
    // The action is worked out once, before the branch, so the input line and the screen get the
    // same code.
    int action = KeyNames.actionCode(keyCode, true);

    try
    {
      if (cursorEnabled)
        input.handleKey(keyCode, type, action);
      else
        fireEvent(keyCode, type, action);
    }
    catch (RuntimeException e)
    {
      System.out.println(e);
    }
  }

  protected abstract void fireEvent(int keyCode, int type, int action);

  protected abstract void paintScreen(Graphics g);

  protected final void paint(Graphics g)
  {
    paintScreen(g);

    // The input line is painted after the screen so that it covers the bottom of it.
    if (cursorEnabled)
      input.paint(g);
  }
}

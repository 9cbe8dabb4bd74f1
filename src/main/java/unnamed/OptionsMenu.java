/*
 * Builds a one-row menu over a screen; its only action toggles the input line's running state and
 * returns to that screen.
 */
package unnamed;

import jimm.Jimm;

/** The input line's options over its screen: prediction on or off. */
final class OptionsMenu implements MenuListener
{
  private final TextInput input;
  private final Screen screen;

  private OptionsMenu(TextInput input, Screen screen)
  {
    this.input = input;
    this.screen = screen;
  }

  static void show(TextInput input, Screen screen)
  {
    Menu menu = new Menu(screen);

    menu.addKeyItem(TextInput.getMenuLabelId(), (byte) 0);
    menu.setListener(new OptionsMenu(input, screen));
    menu.show();
  }

  public void onMenuAction(Menu source, byte action)
  {
    // The action byte is ignored because the menu has only one row.
    input.toggleRunning();
    Jimm.show(screen);
  }
}

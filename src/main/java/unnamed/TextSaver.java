package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/** Helpers shared by the screens: the common commands, lists, the colour scheme and the input's text. */
public final class TextSaver
{
  public static final Command backCommand = new Command(Strings.get(400), Command.BACK, 2);
  public static final Command menuCommand = new Command(Strings.get(401), Command.SCREEN, 1);
  public static final Command selectCommand = new Command(Strings.get(402), Command.OK, 1);

  /** The screen a dialog returns to. */
  static Displayable locked;

  public static void lock(Displayable view)
  {
    locked = view;
  }

  /** True when the view is shown, or is under the popup menu shown. */
  public static boolean isActive(Displayable view)
  {
    Displayable shown = KeyNames.currentScreen();

    // A view covered by the popup menu still counts as active, so it keeps updating under the
    // menu.
    return view != null && (shown == view || shown instanceof Menu && ((Menu) shown).getCurrent() == view);
  }

  public static void addItem(ListView list, String text, ImageSprite icon, int id, boolean append)
  {
    list.add(text, icon, id);
  }

  public static void addKeyItem(ListView list, int stringId, ImageSprite icon, int id)
  {
    list.add(Strings.get(stringId), icon, id);
  }

  /** Offers the items over the locked screen; a choice is reported to the listener. */
  public static void showChoice(final String[] items, final FormListener listener, final int source)
  {
    // The menu opens over the screen last passed to lock.
    Menu menu = new Menu(locked);

    // Each item's action byte is its index, which the listener uses to pick the text back out of
    // items.
    for (int i = 0; i < items.length; i++)
      menu.addTextItem(items[i], (byte) i);

    menu.setListener(new MenuListener()
    {
      public void onMenuAction(Menu m, byte action)
      {
        // The listener gets the caller's source id, the chosen index and that item's text.
        listener.onDeleteItem(source, action, items[action]);
      }
    });
    menu.show();
  }

  public static int colorAt(int index)
  {
    return FeatureFlags.colors[index];
  }

  /** Makes the scheme the one every screen paints with, and keeps it; null keeps the stored one. */
  public static void applyColors(int[] scheme)
  {
    // Exactly colors.length entries are copied in, so the scheme must be at least that long.
    if (scheme != null)
      System.arraycopy(scheme, 0, FeatureFlags.colors, 0, FeatureFlags.colors.length);

    // The scheme is stored first, then the views reload their features and pick up the new
    // colours.
    FeatureFlags.flush();
    BaseView.initFeatures();
  }

  public static void refreshAll()
  {
    BaseView.initFeatures();

    if (KeyNames.currentScreen() instanceof Canvas)
      ((Canvas) KeyNames.currentScreen()).repaint();
  }

  /** The input line's text goes into the form's edited field, cut to its size. */
  public static void save(String text, Screen editor)
  {
    FormView form = (FormView) editor;
    TextField field = form.editing;

    // The editor must be a FormView with a field being edited. Text longer than the field is cut:
    // with a maximum of 8, "secret12345" becomes "secret12".
    field.setString(text.length() > field.getMaxSize() ? text.substring(0, field.getMaxSize()) : text);
    // changed runs after setString, so it sees the new text.
    form.changed(field);
  }
}

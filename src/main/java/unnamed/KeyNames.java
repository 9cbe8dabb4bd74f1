package unnamed;

import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

/** Key codes of the phone: their actions and names, and the screen shown. */
public final class KeyNames
{
  /** The screen last shown. */
  public static Displayable shown;

  /**
   * The action of a key: soft keys 0x100000 and 0x100001, back 0x100003, clear 0x100004 and, with
   * gameKeys, the game actions (up 1, left 2, right 5, down 6, fire 8); 0 for any other key.
   */
  public static int actionCode(int keyCode, boolean gameKeys)
  {
    switch (keyCode)
    {
    // Soft keys, back and clear are matched by raw code first and never reach getGameAction.
    case -6:
      return 0x100000;
    case -7:
      return 0x100001;
    case -11:
      return 0x100003;
    case -8:
      return 0x100004;
    default:
      break;
    }

    try
    {
      // Without gameKeys, every other key gives 0.
      return gameKeys ? Jimm.current().getGameAction(keyCode) : 0;
    }
    catch (IllegalArgumentException e)
    {
      // getGameAction throws for a code the device does not know; such a code counts as no action.
      return 0;
    }
  }

  public static String keyName(int keyCode)
  {
    try
    {
      return Jimm.current().getKeyName(keyCode);
    }
    catch (IllegalArgumentException e)
    {
      // An unknown code gets an empty name instead of an exception.
      return "";
    }
  }

  public static int screenHeight()
  {
    return Jimm.current().getHeight();
  }

  public static Displayable currentScreen()
  {
    return shown;
  }
}

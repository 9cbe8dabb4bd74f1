/*
 * Starts the MIDlet once and exposes its shared objects. startApp records the MIDlet, its Display
 * and a Timer in static fields, reloads the settings and profiles, loads the wallpaper named by
 * text 34, then builds and shows the main ContactList. Other classes reach these objects through
 * the static getters, so none of the getters may be used before startApp has run. exit cancels the
 * timer and ends the MIDlet.
 */
package jimm;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseView;
import unnamed.Config;
import unnamed.ContactList;
import unnamed.FeatureFlags;
import unnamed.FileHandle;
import unnamed.KeyNames;
import unnamed.Profiles;

/** The application: loads the settings, icons and wallpaper, and shows the main screen. */
public class Jimm extends MIDlet
{
  private static Jimm midlet;
  private static Display display;
  private static ContactList contactList;
  private static Timer timer;

  protected void startApp()
  {
    // A later startApp call finds the MIDlet already set up and keeps the existing screens.
    if (midlet != null)
      return;

    midlet = this;
    display = Display.getDisplay(this);
    timer = new Timer();
    // Settings must be read before the wallpaper and the main screen, because both take their
    // values from them.
    FeatureFlags.reset();
    Profiles.reload();
    BaseView.setWallpaper(loadWallpaper(FeatureFlags.getText(34)));
    contactList = new ContactList(new Config());
    show(contactList);
  }

  /** Text 34: "none", a bundled skin resource, or a file path starting with '/'. */
  private static Image loadWallpaper(String name)
  {
    try
    {
      // A leading '/' means a file system path; the finally block closes the handle even when
      // reading fails.
      if (name.startsWith("/"))
      {
        FileHandle file = new FileHandle();

        try
        {
          file.open(name);
          return Image.createImage(file.openInput());
        }
        finally
        {
          file.close();
        }
      }

      // Any other name except "none" is loaded as a resource; "none", and any failure, both end in
      // null, so no wallpaper is drawn.
      if (!name.equals("none"))
        return Image.createImage("/" + name);
    }
    catch (Exception e)
    {
    }

    return null;
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
    timer.cancel();
  }

  public static void exit()
  {
    // destroyApp runs first so the timer's tasks stop before the MIDlet ends; clearing midlet lets
    // a new startApp set everything up again.
    midlet.destroyApp(true);
    midlet.notifyDestroyed();
    midlet = null;
  }

  public static void show(Displayable screen)
  {
    // KeyNames.shown is set before the display switches, so it names the screen passed here last.
    KeyNames.shown = screen;
    display.setCurrent(screen);
  }

  public static ContactList current()
  {
    return contactList;
  }

  public static Display display()
  {
    return display;
  }

  public static Timer timer()
  {
    return timer;
  }

  /** Touch screens get the extended interface option. */
  public static boolean hasExtendedUi()
  {
    return contactList.hasPointerEvents();
  }

  public static boolean isNokia()
  {
    String platform = System.getProperty("microedition.platform");

    // The property may be absent, hence the null check.
    return platform != null && platform.indexOf("Nokia") >= 0;
  }

  /** Phones with less than a megabyte of heap. */
  public static boolean isLimitedDevice()
  {
    return Runtime.getRuntime().totalMemory() < 1024 * 1024;
  }
}

package unnamed;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.cldc.file.FileSystem;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import jimm.Jimm;

/** The application started once in a headless emulator, and its keys, for the tests. */
final class Phone
{
  /**
   * Negative codes are the navigation and soft keys; typed chars use their own char value.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;
  static final File FILES = new File("target/filesystem");

  private static boolean started;

  static synchronized void start() throws Exception
  {
    // There is one start per JVM, shared by every test class, so state carries over between tests.
    if (started)
      return;

    EmulatorContext context = new EmulatorContext()
    {
      // No UI display component, so nothing opens a window.
      private final DisplayComponent displayComponent = new NoUiDisplayComponent();
      private final InputMethod inputMethod = new J2SEInputMethod();
      private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
      private final FontManager fontManager = new J2SEFontManager();

      public DisplayComponent getDisplayComponent() { return displayComponent; }
      public InputMethod getDeviceInputMethod() { return inputMethod; }
      public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
      public FontManager getDeviceFontManager() { return fontManager; }
      public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
      public boolean platformRequest(String url) { return false; }
    };
    List params = new ArrayList();

    // Record stores live in memory; reset reads back from them, and nothing outlasts the run.
    params.add("--rms");
    params.add("memory");
    new Common(context).initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    // The MIDlet context is set on this thread before the MIDlet is created.
    MIDletBridge.setThreadMIDletContext(new MIDletContext());

    Map fs = new HashMap();

    // The c/ root is made before the file system is registered, so it is there for the first test.
    new File(FILES, "c").mkdirs();
    fs.put("fsRoot", FILES.getAbsolutePath() + "/");
    new FileSystem().registerImplementation(fs);

    // startApp is protected, so it is called through reflection, on the test thread.
    Method startApp = MIDlet.class.getDeclaredMethod("startApp");

    startApp.setAccessible(true);
    startApp.invoke(new Jimm());
    // This is set only after a successful start, so a failed start is tried again.
    started = true;
  }

  static Displayable shown()
  {
    return KeyNames.currentScreen();
  }

  /** Presses the keys on the screen shown, one after the other. */
  static void press(int... keys)
  {
    // keyPressed is called directly, not queued, so each key is handled before the next one. The
    // screen shown must be a Screen.
    for (int key : keys)
      ((Screen) shown()).keyPressed(key);
  }

  /** Types the text as the PC keyboard does: each char is its key code. */
  static void type(String text)
  {
    // The char widens to an int key code.
    for (int i = 0; i < text.length(); i++)
      press(text.charAt(i));
  }

  /** From the main screen, opens the settings menu. */
  static Menu openSettings()
  {
    // The main screen is shown first, so each call starts from the same place.
    Jimm.show(Jimm.current());
    press(LEFT_SOFT, FIRE);

    return (Menu) shown();
  }

  /** Opens a settings section by its action, as fire on its row does. */
  static Displayable openSection(int action)
  {
    openSettings().setSelected(action);
    press(FIRE);

    return shown();
  }

  static FormView openPage(int action)
  {
    return (FormView) openSection(action);
  }

  /** Chooses the action in the menu that the left soft key opens. */
  static void menuAction(int action)
  {
    press(LEFT_SOFT);
    ((Menu) shown()).setSelected(action);
    press(FIRE);
  }

  /** Selects the form's row whose text starts with the label. */
  static void selectRow(FormView form, String label)
  {
    for (int row = 0; row < form.getRowCount(); row++)
    {
      form.selectRow(row);

      // The first row with this prefix wins, so a label that is a prefix of another picks the
      // earlier row.
      if (form.getSelectedText().startsWith(label))
        return;
    }

    throw new AssertionError("no row " + label);
  }

  /** Edits a text field of the form on the input line: clears it, types the text, fire keeps it. */
  static void edit(FormView form, String label, String text)
  {
    selectRow(form, label);
    press(FIRE);

    // The input line is shared by all screens; CLEAR is pressed until it is empty.
    while (((Screen) shown()).input.getText().length() > 0)
      press(CLEAR);

    type(text);
    press(FIRE);
  }

  /** The item of the form's row whose text starts with the label. */
  static Object item(FormView form, String label)
  {
    selectRow(form, label);

    return form.getSelectedNode().data;
  }

  /** Waits up to two seconds for the condition. */
  static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception
  {
    // 100 tries of 20 ms make two seconds; the condition is checked once more after the loop.
    for (int i = 0; i < 100 && !condition.call(); i++)
      Thread.sleep(20);

    return condition.call();
  }
}

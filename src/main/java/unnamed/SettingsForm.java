/*
 * Provides a multi-page settings screen. reload fills a top menu with one item per page.
 * onMenuAction builds the chosen page from stored FeatureFlags values into one shared form, or
 * opens a hotkey list or a color list. commandAction with the OK command reads back the fields of
 * the page the menu reports and flushes or saves them. Profiles are edited in three parallel
 * vectors that readProfileFields refills before each add, delete or save. Hotkeys go from
 * hotkeyList through choiceList into itemValues, and colors live in a working array until applied.
 * File import and export run on a thread started by the picker callbacks, sharing pendingPath and
 * activeItem.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

public final class SettingsForm
implements MenuListener, FormListener, ListListener, PickerListener,
Runnable, CommandListener, ItemStateListener
{
	/**
	 * Labels of the assignable hotkey actions, parallel to commandValues: entry i labels action
	 * value commandValues[i]. Numeric entries are string ids and the rest are lookup keys,
	 * resolved the same way as in appendValues.
	 */
	private final String[] commandCodes;
	/**
	 * Action values that itemValues stores per key, 24 of them to match the 24 codes. They skip
	 * some numbers (1, 6 and 13 are absent), so describeItem searches for a value instead of using
	 * it as an index.
	 */
	private final int[] commandValues;
	/**
	 * When nonzero, the choice list stores into this key. When zero, it stores into the key
	 * selected in hotkeyList.
	 */
	private int capturedKeyCode;
	/**
	 * Copies of flags 136 and 130 taken in reload. The general page save compares the new values
	 * with them to decide whether the contact list must be refreshed.
	 */
	private boolean advancedFlag;
	private boolean defaultFlag;
	private int currentHour;
	/**
	 * Language code (text 3) as it was at the last reload. If the general page saves a different
	 * code, flag 148 is set.
	 */
	private String savedLanguage;
	/**
	 * The owning account. It is cast to Config wherever its settings, online state or status
	 * sending are needed.
	 */
	private Application account;

	/**
	 * OK saves the page the menu reports. run also sends it after a settings file is read, and the
	 * hotkey popup action -6 sends it to save the encoded map.
	 */
	public final static Command okCommand = new Command(Strings.get(12), Command.SCREEN, 1);
	/**
	 * Add and delete act only on the profile page, where buildProfileFields puts them on the form.
	 */
	private final Command addCommand;
	private final Command deleteCommand;
	/**
	 * Top-level settings menu. Its reported action chooses which page the OK command saves, and it
	 * is set to null after Back leaves the settings entirely.
	 */
	private Menu menu;
	/**
	 * Set by page action 8 and cleared by reload. commandAction uses TextSaver.isActive on it to
	 * route the hotkey list's commands.
	 */
	private ListView hotkeyList;
	/**
	 * Non-null only while the action chooser is open. Any command it receives clears it and
	 * redraws the hotkey list.
	 */
	private ListView choiceList;
	/**
	 * Single form reused by every page. ensureForm creates it on first use and empties it before
	 * each page is built; Back from a page sets it to null.
	 */
	private FormView form;
	/**
	 * Hotkey map from key code (Integer) to action value (Integer). FeatureFlags.setup fills it,
	 * and popup action -6 encodes it into text 14.
	 */
	private final Hashtable itemValues;

	/**
	 * Per-profile text fields, parallel by index. nameFields is non-null only while the profile
	 * page is on the form, and itemStateChanged relies on that to recognise the page.
	 */
	private TextField[] nameFields;
	private TextField[] passwordFields;
	private TextField[] extraFields;
	/**
	 * Index of the active profile. buildProfileFields and saveProfiles clamp it to count - 1.
	 */
	private int selectedProfile;
	private ChoiceItem accountChoice;
	/**
	 * Working copies of the stored profile lists. The three vectors are kept the same length, so
	 * index i of each belongs to the same profile.
	 */
	private Vector profileNames;
	private Vector profilePasswords;
	private Vector profileExtras;
	private TextField firstField;
	private TextField secondField;
	private ChoiceItem autoChoice;
	private TextField intervalField;
	private ChoiceItem optionsChoice;
	private ChoiceItem startChoice;
	private TextField limitField;
	private TextField pauseField;
	private ChoiceItem langChoice;
	private ChoiceItem featureChoice;
	private TextField tickField;
	private ChoiceItem modeChoice;
	private ChoiceItem viewChoice;
	private ChoiceItem pollChoice;
	private ChoiceItem pingChoice;
	private ChoiceItem retryChoice;
	private ChoiceItem styleChoice;
	private ChoiceItem formatChoice;
	private ChoiceItem flagsChoice;
	private TextField sizeField;
	private ChoiceItem repeatChoice;
	private ChoiceItem delayChoice;
	private ChoiceItem scaleChoice;
	private TextField minutesField;
	private ChoiceItem networkModeChoice;
	private ChoiceItem connectionChoice;
	private ChoiceItem statusChoice;
	private ChoiceItem gmtChoice;
	private ChoiceItem hourChoice;
	private ChoiceItem hostModeChoice;
	private ChoiceItem proxyModeChoice;
	private ChoiceItem proxyUserModeChoice;
	private ChoiceItem proxyPassModeChoice;
	private TextField hostField;
	private TextField proxyField;
	private TextField proxyUserField;
	private TextField proxyPassField;
	private ChoiceItem networkFlagsChoice;
	private TextField retryField;
	private TextField sizeLimitField;
	private TextField pass1Field;
	private TextField pass2Field;
	private TextField lengthField;
	private TextField rateField;
	private TextField spanField;
	private TextField dateField;
	private TextField serverField;
	private TextField userField;
	private TextField passField;
	private ChoiceItem wallpaperChoice;
	private ChoiceItem pathChoice;
	private ChoiceItem wakeChoice;
	private TextField startTimeField;
	private TextField endTimeField;
	private TextField bufferSizeField;
	private TextField bodyField;
	private ChoiceItem protocolChoice;
	private ChoiceItem featureFlagsChoice;
	private TextField nameField;
	private TextField codeField;
	private ChoiceItem encryptChoice;
	private TextField loginField;
	private TextField passwordField;
	private TextField tagField;
	private ChoiceItem hostFlagChoice;
	private ChoiceItem uiChoice;
	private ChoiceItem sendChoice;
	private ChoiceItem sizeChoice;
	private ChoiceItem encodingChoice;

	/**
	 * Gauges on the network page show a tenth of the stored number and save value * 10, so a
	 * stored 35 shows as 3 and saves back as 30. gaugeGreen is created only when the vendor
	 * DeviceControl class loads.
	 */
	private Gauge gaugeRed;
	private Gauge gaugeGreen;
	private Gauge gaugeBlue;
	/**
	 * Created in buildGeneralOptions only on devices with the vendor DeviceControl class. The
	 * general save reads them under the same check.
	 */
	private Gauge gaugeDelay;
	private Gauge volumeGauge;
	private Gauge backlightGauge;
	private Gauge keyBacklightGauge;
	private Gauge flashGauge;
	private Gauge lightGauge;
	private Gauge ledGauge;

	/**
	 * Items on the file page (action 17). Selecting one opens a picker, in folder mode for the two
	 * export items and in file mode for the two import items.
	 */
	private final StringItem loadItem;
	private final StringItem loadSchemeItem;
	private final StringItem optionsItem;
	private final StringItem schemeItem;
	/**
	 * Records which file item opened the picker. run compares it by identity to choose between
	 * importing and exporting.
	 */
	private StringItem activeItem;
	private ListView colorList;
	/**
	 * Parallel arrays filled from /skins.txt by the constructor, one slot per record. They stay
	 * null when the resource is missing.
	 */
	private int[] skinIds;
	private String[] skinLabels;
	private String[] skinFiles;
	/**
	 * Wallpaper image prepared by the display page save. It is handed to BaseView.setWallpaper and
	 * then cleared.
	 */
	public Image skinImage;
	/**
	 * Icon folder that the display page save writes to text 43 when the custom path entry is
	 * selected. It is cleared after each save of that page.
	 */
	public String pendingSkinPath;
	/**
	 * Color copied by popup action -2 and pasted by -1. A value of -1 means nothing is copied.
	 */
	private int savedColor;
	/**
	 * Working copy of the 27 colors. Null means not yet loaded, so buildColorList fills it from
	 * TextSaver.colorAt.
	 */
	private int[] colorValues;
	/**
	 * String ids that label the 27 color rows, in list order.
	 */
	private final int[] colorIndexes;
	/**
	 * Top-menu position saved on each onMenuAction and restored by reload, so the highlight
	 * returns to the page just left.
	 */
	private int lastMenuIndex;
	/**
	 * Path from the picker callbacks, read by run on the worker thread and cleared by closeFile.
	 */
	private String pendingPath;



	/**
	 * Builds a popup group and selects the stored number modulo the group size, so an out-of-range
	 * value wraps around. For example, 5 in a three-entry group selects entry 2.
	 */
	private static ChoiceItem createSelectGroup(int key, String codes, int flagKey)
	{
		ChoiceItem group = createGroup(Strings.get(key), codes);
		group.setSelectedIndex(FeatureFlags.getNumber(flagKey) % group.size(), true);

		return group;
	}

	private static void appendKeysSelected(ChoiceItem group, int key, boolean selected)
	  {
	    appendValuesSelected(group, Strings.get(key), selected);
	  }

	/**
	 * Only the last appended entry gets the given selection state. A codes string with several
	 * entries leaves all but the final one untouched.
	 */
	private static void appendValuesSelected(ChoiceItem group, String codes, boolean selected)
	  {
	    appendValues(group, codes);
	    group.setSelectedIndex(group.size() - 1, selected);
	  }

	/**
	 * Appends one localized entry, ticked from a stored flag. Groups built entry by entry this way
	 * line up by index with the flags their save case writes back.
	 */
	private static void appendKeysFlag(ChoiceItem group, int key, int flagBitIndex)
	  {
	    appendValuesSelected(group, Strings.get(key), FeatureFlags.getFlag(flagBitIndex));
	  }

	private static Image iconImage(ImageSprite sprite)
	  {
	    return sprite == null ? null : sprite.getImage();
	  }

	/**
	 * The title goes through Strings.lookup, while the entries follow appendValues rules.
	 */
	public static ChoiceItem createGroup(String title, String codes)
	  {
		ChoiceItem group = new ChoiceItem(Strings.lookup(title), ChoiceGroup.POPUP);
	    appendValues(group, codes);
	    return group;
	  }

	private static void appendKeys(ChoiceItem group, int key)
	  {
	    appendValues(group, Strings.get(key));
	  }

	/** Appends each '|'-separated entry: numeric entries are string ids, others lookup keys. */
	private static void appendValues(ChoiceItem group, String codes)
	  {
	    // For example, "384|353|304|234" gives four parts, resolved in order.
	    String[] parts = ByteCodec.split(codes, '|');
	    for (int i = 0; i < parts.length; i++)
	    {
	      String text;
	      // Integer.parseInt throws for non-numeric parts, which sends them to the key lookup. The
	      // broad catch also routes any failure of Strings.get there.
	      try
	      {
	        text = Strings.get(Integer.parseInt(parts[i]));
	      }
	      catch (Exception e) {
	        text = Strings.lookup(parts[i]);
	      }
	      group.append(text, null);
	    }
	  }

	  /**
	   * Static bridge that sets capturedKeyCode from outside the instance and returns the value it
	   * set.
	   */
	  static int setCapturedKeyCode(SettingsForm self, int keyCode)
	  {
	    return self.capturedKeyCode = keyCode;
	  }

	  /**
	   * Static bridge that opens the action chooser from outside the instance.
	   */
	  static void showChoiceListFor(SettingsForm form)
	  {
	    form.showChoiceList();
	  }

	public final void show()
	  {
	    Jimm.show(form);
	  }

	/**
	 * Picker callback. It stores the picked color at the selected row, clears flag 171 (the first
	 * wake option on the display page) and flushes if that flag was set, then redraws the row's
	 * swatch.
	 */
	public final void pickColor(int color)
	  {
	    int index = colorList.getSelected();
	    colorValues[index] = color;
	    if (FeatureFlags.getFlag(171))
	    {
	      FeatureFlags.setFlag(171, false);
	      FeatureFlags.flush();
	    }
	    // index + 1 matches the position that buildColorList gives setIconAt for row i (i + 1).
	    colorList.insert(index + 1, colorIcon(index), false);
	    colorList.show();
	  }

	public final void refresh()
	  {
	    colorList.show();
	  }

	/**
	 * Reads default colors only when colorValues is null. Otherwise edits still in progress are
	 * kept, and only their swatches and labels are drawn again.
	 */
	private void buildColorList()
	  {
	    colorList.prepare();
	    colorList.clear();
	    boolean loadDefaults = colorValues == null;
	    if (loadDefaults)
	      colorValues = new int[27];
	    for (int i = 0; i < 27; i++)
	    {
	      if (loadDefaults)
	        colorValues[i] = TextSaver.colorAt(i);
	      colorList.setIconAt(colorIcon(i), i, i + 1);
	      TextSaver.addKeyItem(colorList, colorIndexes[i], null, i);
	    }
	    colorList.addCommand(TextSaver.backCommand, 2);
	    colorList.addCommand(TextSaver.menuCommand, 1);
	    colorList.setMenuListener(this);
	    colorList.setCommandListener(this);
	    colorList.show();
	  }

	/**
	 * Builds a 16x16 swatch: the full square in BaseView's shaded variant, then a 12x12 rounded
	 * square inset by 2 pixels in the color itself.
	 */
	private ImageSprite colorIcon(int index)
	  {
	    Image img = Image.createImage(16, 16);
	    Graphics g = img.getGraphics();
	    g.setColor(BaseView.shadeColor(colorValues[index]));
	    g.fillRect(0, 0, 16, 16);
	    g.setColor(colorValues[index]);
	    g.fillRoundRect(2, 2, 12, 12, 6, 6);
	    return new ImageSprite(img, 0, 0, 16, 16);
	  }

	/**
	 * Builds the text for one hotkey row: an optional "[#]+" prefix, then the code and key name,
	 * then the label of the assigned action. A code of 53 with an empty name and an unmatched
	 * value gives "[53 (none)]:\n" with no label.
	 */
	private String describeItem(int code)
	  {
	    // Unboxes without a null check, so code must be a key of itemValues. rebuildHotkeyList
	    // passes only keys taken from the map.
	    int value = ((Integer)itemValues.get(new Integer(code))).intValue();
	    String name = KeyNames.keyName(code);
	    if (name.length() == 0)
	      name = "none";
	    StringBuffer buf = new StringBuffer();
	    int action;
	    // When flag 154 is set, these keys and the listed action codes get a "[#]+" prefix.
	    if ((FeatureFlags.getFlag(154)) && (
	      ((action = KeyNames.actionCode(code, true)) == Canvas.UP) || (action == Canvas.DOWN) || (action == Canvas.LEFT) ||
	      (action == Canvas.RIGHT) || (action == Canvas.FIRE) || (action == 1048576) ||
	      (action == 1048577) || (action == 1048580) ||
	      (code == Canvas.KEY_NUM3) || (code == Canvas.KEY_NUM1) || (code == Canvas.KEY_NUM7) || (code == Canvas.KEY_NUM9)))
	    {
	      buf.append("[#]+");
	    }
	    buf.append('[').append(Integer.toString(code)).append(" (").append(name).append(")]").append(":\n");
	    // Scans from the end and stops at the first entry whose value matches the stored one.
	    for (int i = commandCodes.length - 1; i >= 0; i--)
	    {
	      if (commandValues[i] != value)
	        continue;
	      String text;
	      try
	      {
	        text = Strings.get(Integer.parseInt(commandCodes[i]));
	      }
	      catch (Exception e) {
	        text = Strings.lookup(commandCodes[i]);
	      }
	      buf.append(text);
	      break;
	    }
	    return buf.toString();
	  }

	/**
	 * Resets capturedKeyCode so the next choice writes to the highlighted row, and keeps the
	 * selection across the clear. Each row's id is its key code, which is why other methods use
	 * hotkeyList.getSelected() directly as the itemValues key. Rows follow Hashtable enumeration
	 * order.
	 */
	private void rebuildHotkeyList()
	  {
	    capturedKeyCode = 0;
	    int sel = hotkeyList.getSelected();
	    hotkeyList.clear();
	    Enumeration keys = itemValues.keys();
	    while (keys.hasMoreElements())
	    {
	      Integer code = (Integer)keys.nextElement();
	      TextSaver.addItem(hotkeyList, describeItem(code.intValue()), null, code.intValue(), true);
	    }
	    hotkeyList.setSelected(sel);
	    hotkeyList.addCommand(TextSaver.menuCommand, 1);
	    hotkeyList.addCommand(TextSaver.backCommand, 2);
	    hotkeyList.show();
	  }

	/**
	 * Creates a new chooser each time with one row per action, whose id is the action value.
	 */
	private void showChoiceList()
	  {
	    choiceList = new ListView(Strings.get(229), (byte)0);
	    choiceList.prepare();
	    choiceList.setCommandListener(this);
	    for (int i = 0; i < commandCodes.length; i++)
	    {
	      String text;
	      try
	      {
	        text = Strings.get(Integer.parseInt(commandCodes[i]));
	      }
	      catch (Exception e) {
	        text = Strings.lookup(commandCodes[i]);
	      }
	      TextSaver.addItem(choiceList, text, null, commandValues[i], true);
	    }
	    choiceList.addCommand(TextSaver.selectCommand, 1);
	    choiceList.addCommand(TextSaver.backCommand, 2);
	    int selected = 0;
	    // For a highlighted key, the chooser starts on that key's current action. After a key
	    // capture, capturedKeyCode is nonzero and the selection starts at 0.
	    if (capturedKeyCode == 0)
	      selected = ((Integer)itemValues.get(new Integer(hotkeyList.getSelected()))).intValue();
	    choiceList.setSelected(selected);
	    choiceList.show();
	  }

	/**
	 * Replaces the working vectors with element copies of the stored profile vectors, so edits
	 * stay local until saveProfiles writes texts 0, 225 and 28.
	 */
	private void loadProfiles()
	  {
	    profileNames.removeAllElements();
	    profilePasswords.removeAllElements();
	    profileExtras.removeAllElements();
	    copyAll(profileNames, FeatureFlags.profileNames);
	    copyAll(profilePasswords, FeatureFlags.profilePasswords);
	    copyAll(profileExtras, FeatureFlags.profileExtras);
	    selectedProfile = FeatureFlags.getNumber(86);
	  }

	private static void copyAll(Vector dest, Vector src)
	  {
	    int n = src.size();
	    for (int i = 0; i < n; i++)
	      dest.addElement(src.elementAt(i));
	  }

	/**
	 * Maps null and empty names to "---". saveProfiles and isSelectableProfile also treat "---" as
	 * no profile.
	 */
	private static String emptyToDash(String s)
	  {
	    if ((s != null) && (s.length() != 0))
	      return s;
	    return "---";
	  }

	/**
	 * Builds the profile page. With exactly one profile there is no account chooser and the labels
	 * get no suffix. With several, each label gets "-1", "-2" and so on, and a "---" separator
	 * comes before each profile's fields.
	 */
	private void buildProfileFields()
	  {
	    int count = profileNames.size();
	    // The chooser lists one entry per profile, shown as its name or "---", and starts on
	    // selectedProfile after clamping.
	    if (count != 1)
	    {
	      accountChoice = new ChoiceItem(Strings.get(337), ChoiceGroup.EXCLUSIVE);
	      for (int i = 0; i < count; i++)
	        accountChoice.append(emptyToDash((String)profileNames.elementAt(i)), null);
	      if (selectedProfile >= count)
	        selectedProfile = (count - 1);
	      accountChoice.setSelectedIndex(selectedProfile, true);
	      // An IllegalStateException from append is ignored, and the page is then built without
	      // the chooser.
	      try
	      {
	        form.append(accountChoice);
	      }
	      catch (IllegalStateException e)
	      {
	      }
	    }
	    nameFields = new TextField[count];
	    passwordFields = new TextField[count];
	    extraFields = new TextField[count];
	    for (int i = 0; i < count; i++)
	    {
	      String label = count == 1 ? "" : new StringBuffer().append("-").append(i + 1).toString();
	      String name = (String)profileNames.elementAt(i);
	      // The name field takes up to 12 digits (NUMERIC). The password and extra fields take up
	      // to 32 characters.
	      TextField profileName = new TextField(new StringBuffer().append(Strings.get(306)).append(label).
	        toString(), name, 12, TextField.NUMERIC);
	      TextField profilePassword = new TextField(new StringBuffer().append(Strings.get(275)).append(label).
	        toString(), (String)profilePasswords.elementAt(i), 32, TextField.PASSWORD);
	      TextField profileExtra = new TextField(new StringBuffer().append(Strings.get(303)).append(label).
	        toString(), (String)profileExtras.elementAt(i), 32, TextField.ANY);
	      if (count > 1)
	        form.addNode(null, "---");
	      // A profile is editable when isSelectableProfile accepts it or its name is empty. The
	      // following check also admits the account's own current profile.
	      boolean include = isSelectableProfile(name) || (name.length() == 0);
	      Contact contact;
	      // the current account stays editable while it is neither online nor hidden
	      if (!include && name.equals(account.getCurrentName()) &&
	        ((contact = ContactList.find(name)) != null) &&
	        !((Config)contact.getConfig()).isOnline() && !contact.isHidden())
	      {
	        include = true;
	      }
	      // Name and password are appended only for editable profiles. All three fields still go into
	      // the arrays, so readProfileFields reads hidden ones back with their loaded values.
	      if (include)
	      {
	        form.append(profileName);
	        form.append(profilePassword);
	      }
	      form.append(profileExtra);
	      nameFields[i] = profileName;
	      passwordFields[i] = profilePassword;
	      extraFields[i] = profileExtra;
	    }
	    // Commands are replaced after the fields are added: menu, back, OK and add. Delete is
	    // added only when there are several profiles and at least one of them could be chosen for
	    // deletion.
	    form.clearCommands();
	    form.addCommand(TextSaver.menuCommand, 1);
	    form.addCommand(TextSaver.backCommand, 2);
	    form.addCommand(okCommand);
	    form.addCommand(addCommand);
	    String[] visible = visibleProfileNames();
	    if ((visible.length > 0) && (count > 1))
	      form.addCommand(deleteCommand);
	  }

	  /**
	   * Writes names, passwords and extras as parallel tab-separated lines. Placeholder names and
	   * repeats of an earlier name are skipped, keeping the first occurrence. Passwords are cut to 8
	   * characters. Example: names "1", "", "1", "2" give "1\t2".
	   */
	  private void saveProfiles()
	  {
	    int count = profileNames.size();
	    StringBuffer namesLine = new StringBuffer();
	    StringBuffer passwordsLine = new StringBuffer();
	    StringBuffer extrasLine = new StringBuffer();
	    for (int i = 0; i < count; i++)
	    {
	      String name = (String)profileNames.elementAt(i);
	      boolean skip = false;
	      if (emptyToDash(name).equals("---"))
	        skip = true;
	      for (int j = i - 1; j >= 0; j--)
	      {
	        if (profileNames.elementAt(j).toString().equals(name))
	        {
	          skip = true;
	          break;
	        }
	      }
	      if (skip)
	        continue;
	      String password = (String)profilePasswords.elementAt(i);
	      // A password of "abcdefghij" is stored as "abcdefgh".
	      if (password.length() > 8)
	        password = password.substring(0, 8);
	      // A tab goes before every kept entry after index 0, in all three lines alike, so the
	      // lines stay parallel.
	      if (i > 0)
	        namesLine.append('\t');
	      namesLine.append(name);
	      if (i > 0)
	        extrasLine.append('\t');
	      extrasLine.append(profileExtras.elementAt(i));
	      if (i > 0)
	        passwordsLine.append('\t');
	      passwordsLine.append(password);
	    }
	    // Texts 0, 225 and 28 hold the names, passwords and extras lines. FeatureFlags.save and
	    // ContactList.save persist them.
	    FeatureFlags.setText(0, namesLine.toString());
	    FeatureFlags.setText(225, passwordsLine.toString());
	    FeatureFlags.setText(28, extrasLine.toString());
	    if (selectedProfile >= count)
	      selectedProfile = (count - 1);
	    FeatureFlags.setNumber(86, selectedProfile);
	    FeatureFlags.save();
	    ContactList.save();
	  }

	  /**
	   * Refills the vectors from every field, including fields not placed on the form, so vector
	   * index i still matches field index i. It runs before add, delete and save so that typed
	   * text is not lost when the page is rebuilt.
	   */
	  private void readProfileFields()
	  {
	    profileNames.removeAllElements();
	    profilePasswords.removeAllElements();
	    profileExtras.removeAllElements();
	    for (int i = 0; i < nameFields.length; i++)
	    {
	      profileNames.addElement(nameFields[i].getString());
	      profilePasswords.addElement(passwordFields[i].getString());
	      profileExtras.addElement(extraFields[i].getString());
	    }
	    // Without a chooser (a single profile) the selection is 0.
	    selectedProfile = (accountChoice == null ? 0 : accountChoice.getSelectedIndex());
	  }

	  /**
	   * While the profile page is shown, only name edits are handled: the chooser entry for that
	   * profile follows the typed name. Otherwise it reacts to the browse entries of the display
	   * page and to the four file items.
	   */
	  public final void itemStateChanged(Item item)
	  {
	    TextSaver.lock(form);
	    // The early return also swallows every other item change on the profile page.
	    if (nameFields != null)
	    {
	      int count = nameFields.length;
	      if (count != 1)
	        for (int i = 0; i < count; i++)
	          if (nameFields[i] == item)
	          {
	            accountChoice.set(i, emptyToDash(nameFields[i].getString()), null);
	            return;
	          }
	      return;
	    }
	    // Entry 1 of wallpaperChoice is the browse option. The browser starts at the folder of the
	    // wallpaper path in text 34, or at no folder when that path has fewer than two parts.
	    if ((item == wallpaperChoice) && (wallpaperChoice.isSelected(1)))
	    {
	      String[] parts = ByteCodec.split(FeatureFlags.getText(34), '/');
	      String initial = parts.length < 2 ? null : joinPath(parts, parts.length - 1);
	      new FileBrowser(1, null).startImport(initial);
	      return;
	    }
	    // For the icon folder in text 43, joinPath gets length - 2, one part fewer than the
	    // wallpaper case.
	    if ((item == pathChoice) && (pathChoice.isSelected(1)))
	    {
	      String[] parts = ByteCodec.split(FeatureFlags.getText(43), '/');
	      String initial = parts.length < 2 ? null : joinPath(parts, parts.length - 2);
	      new FileBrowser().startImport(initial);
	      return;
	    }
	    // Selecting one of the four file items records it and opens a picker. The chosen path
	    // returns through onFileSelected or onFolderSelected.
	    if ((item == loadItem) || (item == optionsItem) ||
	      (item == schemeItem) || (item == loadSchemeItem))
	    {
	      activeItem = (StringItem)item;
	      PickerDialog picker = new PickerDialog();
	      picker.setListener(this);
	      // The export items pick a folder, and the import items pick a file.
	      picker.setFolderMode((item == optionsItem) || (item == schemeItem));
	      picker.show();
	    }
	  }

	  /**
	   * Clearing pendingPath here keeps a later run from reusing the previous path.
	   */
	  private void closeFile(FileHandle fh)
	  {
	    fh.close();
	    pendingPath = null;
	  }

	  /**
	   * Worker body. It imports settings or colors from the file in pendingPath, or exports
	   * options or colors into the folder that pendingPath names. The import branches close the
	   * handle and return without the final reload, because the OK save and action -3 they call
	   * both reload the menu.
	   */
	  public final void run()
	  {
	    FileHandle fh = new FileHandle();
	    try
	    {
	      if (activeItem == loadItem)
	      {
	        fh.open(pendingPath);
	        InputStream in = fh.openInput();
	        FeatureFlags.readSettings(new DataInputStream(in));
	        // The OK command saves the page that the menu reports (the file page, 17, which has no
	        // save case), then flushes and reloads so the imported values take effect.
	        commandAction(okCommand, null);
	        in.close();
	        closeFile(fh);
	        return;
	      }
	      if (activeItem == loadSchemeItem)
	      {
	        fh.open(pendingPath);
	        InputStream in = fh.openInput();
	        FeatureFlags.readColors(new DataInputStream(in));
	        onMenuAction(null, (byte)-3);
	        in.close();
	        closeFile(fh);
	        return;
	      }
	      OutputStream out = null;
	      if (activeItem == schemeItem)
	      {
	        // The fixed file name is appended directly to the folder path from the picker.
	        fh.open(new StringBuffer().append(pendingPath).append("color_scheme.txt").toString());
	        out = fh.openOutput();
	        FeatureFlags.writeColors(new DataOutputStream(out));
	      }
	      else if (activeItem == optionsItem)
	      {
	        fh.open(new StringBuffer().append(pendingPath).append("options.opt").toString());
	        out = fh.openOutput();
	        FeatureFlags.writeOptions(new DataOutputStream(out), true);
	      }
	      if (out != null)
	        out.close();
	    }
	    catch (Exception e)
	    {
	      // Any failure is printed. The handle is still closed and the menu reloaded below.
	      System.out.println(e.getMessage());
	    }
	    closeFile(fh);
	    reload();
	  }

	  /**
	   * Both picker callbacks store the path and run the file work on a new thread.
	   */
	  public final void onFileSelected(String path)
	  {
	    pendingPath = path;
	    new Thread(this).start();
	  }

	  public final void onFolderSelected(String path)
	  {
	    pendingPath = path;
	    new Thread(this).start();
	  }

	  /**
	   * Creates the commands, the working vectors and the hotkey map, builds the top menu on the
	   * current screen, then reads the optional /skins.txt resource. Without that resource the
	   * constructor returns early and the skin arrays stay null.
	   */
	  public SettingsForm(Application owner)
	  {
	    itemValues = new Hashtable();
	    loadItem = new StringItem(Strings.get(191), null);
	    loadSchemeItem = new StringItem(Strings.get(278), null);
	    optionsItem = new StringItem(Strings.get(332), null);
	    schemeItem = new StringItem(Strings.get(340), null);

	    // The 24 action labels, in the same order as commandValues below.
	    commandCodes = ByteCodec.split("360|16|18|74|385|101|350|111|329|290|98|241|300|10|22|121|3|263|102|288|282|100|298|232", '|');

	    // The values go 0, 2, 3, 8, 4, … in that order, so label i pairs with value i, not with
	    // label position.
	    commandValues = new int[]
	    		{
	    		0, 2, 3, 8, 4, 5, 7, 9, 10, 11, 
	    		12, 14, 15, 16, 17, 18, 19, 20, 21, 22, 
	    		23, 24, 25, 26
	    		};

	    // -1 marks no copied color.
	    savedColor = -1;

	    // The 27 label ids for the color rows, in the same order as TextSaver.colorAt indexes.
	    colorIndexes = ByteCodec.parseInts("380|379|378|377|376|375|374|373|372|231|230|228|226|225|224|223|222|221|220|216|215|214|213|212|211|210|209", '|');

	    lastMenuIndex = 0;

	    addCommand = new Command(Strings.get(91), Command.ITEM, 3);
	    deleteCommand = new Command(Strings.getExtra(56), Command.ITEM, 3);
	    profileNames = new Vector();
	    profilePasswords = new Vector();
	    profileExtras = new Vector();
	    account = owner;
	    menu = new Menu(KeyNames.currentScreen());
	    // Loads the stored key-to-action pairs into itemValues before any page can open the hotkey
	    // list.
	    FeatureFlags.setup(itemValues);
	    InputStream in;
	    if ((in = getClass().getResourceAsStream("/skins.txt")) == null) return;


	    Vector tmp = new Vector();
	    boolean eof = false;
	    try
	    {
	      DataInputStream din = new DataInputStream(in);
	      StringBuffer buf = new StringBuffer();
	      // Records are read until the third field of a record reaches end of stream. That last
	      // record is still added, with whatever partial text its file field holds.
	      do
	      {
	        readField(buf, din);
	        // A non-numeric id throws NumberFormatException. The outer catch then stops reading
	        // and keeps the records gathered so far.
	        Integer id = Integer.valueOf(buf.toString());
	        readField(buf, din);
	        String label = buf.toString();
	        try {
	          // An EOFException in the first two fields goes to the outer catch instead, dropping
	          // that partial record.
	          readField(buf, din);
	        }
	        catch (EOFException e) {
	          eof = true;
	        }
	        // new String(buf) copies the buffer before the next readField clears it, and trim
	        // removes surrounding spaces from the file name.
	        String file = new String(buf).trim();
	        // Each record is id, label, file: case 6 shows the labels and loads the files.
	        tmp.addElement(new Object[] { id, file, label });
	      }
	      while (!eof);
	      din.close();
	    }
	    catch (Exception e) {
	    }
	    try {
	      in.close();
	    }
	    catch (Exception e)
	    {
	    }

	    // Converts the gathered records into the three parallel arrays, index by index.
	    int n = tmp.size();
	    skinIds = new int[n];
	    skinFiles = new String[n];
	    skinLabels = new String[n];
	    for (int i = 0; i < n; i++)
	    {
	      Object[] entry = (Object[])tmp.elementAt(i);
	      skinIds[i] = ((Integer)entry[0]).intValue();
	      skinFiles[i] = ((String)entry[1]);
	      skinLabels[i] = ((String)entry[2]);
	    }
	  }

	  /** Reads one field terminated by ',', '\n' or '\t'; control characters are skipped. */
	  private static boolean readField(StringBuffer buf, DataInputStream in)
	    throws IOException
	  {
	    // Cleared first, so each call returns only its own field.
	    buf.setLength(0);
	    int ch;
	    // readByte throws EOFException at end of stream, so a last field with no terminator ends
	    // by exception, with buf holding the text read so far.
	    while (((ch = in.readByte()) != ',') && (ch != '\n') && (ch != '\t'))
	    {
	      // readByte returns a signed byte, so bytes above 127 are negative and are dropped by
	      // this same test along with the control characters.
	      if (ch < 32)
	        continue;
	      buf.append((char)ch);
	    }
	    // Returns true only when the terminator was a newline. The constructor ignores the result.
	    return ch == '\n';
	  }

	  /**
	   * Joins parts[1] to parts[count - 1] after a leading "/", with a "/" after each, skipping
	   * parts[0]. Parts "", "a", "b", "c.png" with count 3 give "/a/b/".
	   */
	  private static String joinPath(String[] parts, int count)
	  {
	    StringBuffer buf = new StringBuffer();
	    buf.append('/');
	    for (int i = 1; i < count; i++)
	      buf.append(parts[i]).append('/');
	    return buf.toString();
	  }

	  /**
	   * Rebuilds the top menu and shows it. It first records the language and two UI flags for the
	   * general page's change checks. The account entry carries an icon picked from the configured
	   * client id.
	   */
	  public final void reload()
	  {
	    TextSaver.lock(Jimm.current());
	    savedLanguage = FeatureFlags.getText(3);
	    defaultFlag = FeatureFlags.getFlag(130);
	    advancedFlag = FeatureFlags.getFlag(136);
	    FeatureFlags.getNumber(65);
	    menu.clear();
	    menu.addItem(100, Profiles.labels.getIcon(12), (byte)0);
	    menu.addItem(355, Profiles.labels.getIcon(13), (byte)1);
	    // Page 2 is listed only when number 83 is 1, which the start page stores when the second
	    // entry of startChoice is chosen.
	    if (FeatureFlags.getNumber(83) == 1) {
	      menu.addItem(308, Profiles.labels.getIcon(21), (byte)2);
	    }
	    // Case k of the switch uses the same protocol icon as entry k of protocolChoice on the
	    // account page. Values outside 0 to 15 leave i at -1 and use generic label icon 10, like
	    // that page's last entry.
	    int i = -1;
	    // maps the configured client id to its protocol icon
	    switch (((Config)account).settings().getInt((byte)3))
	    {
	    case 0:
	      i = 28;
	      break;
	    case 1:
	      i = 1;
	      break;
	    case 2:
	      i = 0;
	      break;
	    case 3:
	      i = 12;
	      break;
	    case 4:
	      i = 13;
	      break;
	    case 5:
	      i = 14;
	      break;
	    case 6:
	      i = 18;
	      break;
	    case 7:
	      i = 15;
	      break;
	    case 8:
	      i = 8;
	      break;
	    case 9:
	      i = 11;
	      break;
	    case 10:
	      i = 21;
	      break;
	    case 11:
	      i = 2;
	      break;
	    case 12:
	      i = 3;
	      break;
	    case 13:
	      i = 6;
	      break;
	    case 14:
	      i = 22;
	      break;
	    case 15:
	      i = 27;
	      break;
	    default:
	      break;
	    }
	    // This entry has a fixed literal label instead of a string id.
	    menu.addLabeledItem("ICQ", i >= 0 ? Profiles.protocols.getIcon(i) : Profiles.labels.getIcon(10), (byte)3);
	    menu.addItem(201, Profiles.labels.getIcon(14), (byte)4);
	    // The camera page (action 15) appears only when the video.snapshot.encodings system
	    // property exists, since that page parses it.
	    if (System.getProperty("video.snapshot.encodings") != null) {
	      menu.addItem(281, Profiles.labels.getIcon(23), (byte)15);
	    }
	    menu.addItem(365, Profiles.labels.getIcon(32), (byte)7);
	    menu.addItem(194, Profiles.extraLabels.getIcon(18), (byte)16);
	    menu.addItem(319, Profiles.labels.getIcon(36), (byte)5);
	    menu.addItem(330, Profiles.labels.getIcon(34), (byte)6);
	    menu.addItem(289, Profiles.labels.getIcon(20), (byte)14);
	    menu.addItem(393, Profiles.labels.getIcon(22), (byte)8);
	    menu.addItem(327, Profiles.labels.getIcon(15), (byte)9);
	    menu.addItem(105, Profiles.labels.getIcon(25), (byte)10);
	    menu.addItem(347, Profiles.labels.getIcon(26), (byte)11);
	    menu.addItem(120, Profiles.labels.getIcon(0), (byte)13);
	    menu.addItem(323, Profiles.labels.getIcon(0), (byte)12);
	    menu.addItem(190, Profiles.labels.getIcon(8), (byte)17);
	    // Restores the position saved in onMenuAction, so the highlight stays on the last opened
	    // page.
	    menu.setSelected(lastMenuIndex);
	    menu.setListener(this);
	    Jimm.show(menu);
	    // Cleared so that TextSaver.isActive(hotkeyList) no longer matches after leaving the
	    // hotkey list.
	    hotkeyList = null;
	  }

	  /**
	   * Creates the form on first use, then on every call strips its commands and items and clears
	   * nameFields, so itemStateChanged no longer treats it as the profile page. Each page adds
	   * its own items and commands afterwards.
	   */
	  private void ensureForm()
	  {
	    if (form == null)
	    {
	      form = new FormView(Strings.get(101), okCommand, TextSaver.backCommand);
	      form.setCommandListener(this);
	      form.owner = this;
	    }
	    form.clearCommands();
	    form.deleteAll();
	    nameFields = null;
	    form.addCommand(okCommand, 1);
	    form.addCommand(TextSaver.backCommand, 2);
	  }

	  private String[] visibleProfileNames() {
	    int n = profileNames.size();
	    // Array size is the profile count minus (ContactList.count() + 1), with one less
	    // subtracted when the account is online or busy. With 4 profiles, a count of 1 and the
	    // account offline, the size is 4 - 2 = 2.
	    int visible = ContactList.count() + 1;
	    if ((((Config)account).isOnline()) || (((Config)account).isBusy()))
	      --visible;
	    String[] arr = new String[n - visible];
	    int idx = 0;
	    for (int i = 0; i < n; i++)
	    {
	      String profile = (String)profileNames.elementAt(i);
	      if (!isSelectableProfile(profile))
	        continue;
	      arr[(idx++)] = emptyToDash(profile);
	    }
	    return arr;
	  }

	  /**
	   * Rejects the account's current name, the empty name and "---", and any name whose contact
	   * is online or hidden. A name with no contact passes.
	   */
	  private boolean isSelectableProfile(String name)
	  {
	    if ((name.equals(account.getCurrentName())) ||
	      (name.length() == 0) || ("---".equals(name)))
	      return false;
	    Contact c = ContactList.find(name);
	    if ((c != null) && (
	      ((Config)c.getConfig()).isOnline() || c.isHidden()))
	      return false;
	    return true;
	  }

	  public final void onScrolled(BaseView view, int top, int index, int height)
	  {
	  }

	  public final void onHide(BaseView view)
	  {
	  }

	  public final void onShown(BaseView view)
	  {
	    // Any view other than hotkeyList is treated as the color list and opens the picker on the
	    // selected color.
	    if (view == hotkeyList)
	    {
	      commandAction(TextSaver.selectCommand, null);
	      return;
	    }
	    TextSaver.lock(colorList);
	    // The picker starts from the selected row's working color and reports back through a
	    // ClearColorAction bound to this form.
	    Jimm.show(new ColorPicker(colorValues[colorList.getSelected()], new ClearColorAction(this)));
	  }

	  /**
	   * Routes by the active view, in order: hotkey list, color list, action chooser, then the
	   * form and menu commands. The color list and chooser branches return for every command. The
	   * hotkey branch returns only for its three commands and lets others fall through.
	   */
	  public final void commandAction(Command cmd, Displayable displ)
	  {
	    // Bits collected while saving: 0x1 resends capabilities and status, and 0x10 resends
	    // visibility. Both are acted on only if the account is online after the save.
	    byte pollMask = 0;

	    // The popup's -4, -5 and -6 actions (add key, delete key, save) are handled in
	    // onMenuAction.
	    if (TextSaver.isActive(hotkeyList))
	    {
	      if (cmd == TextSaver.menuCommand)
	      {
	        Menu popup = new Menu(hotkeyList);
	        popup.addTextItem(addCommand.getLabel(), (byte)-4);
	        popup.addTextItem(deleteCommand.getLabel(), (byte)-5);
	        popup.addTextItem(okCommand.getLabel(), (byte)-6);
	        popup.setListener(this);
	        Jimm.show(popup);
	        return;
	      }
	      // Back leaves without saving. FeatureFlags.setup then reloads itemValues from storage,
	      // dropping unsaved key edits.
	      if (cmd == TextSaver.backCommand)
	      {
	        reload();
	        FeatureFlags.setup(itemValues);
	        return;
	      }
	      if (cmd == TextSaver.selectCommand)
	      {
	        showChoiceList();
	        return;
	      }
	    }
	    // Back drops the working colors and any copied color. The popup offers apply (-3), copy
	    // (-2) and paste (-1). Any other command is swallowed by the return below.
	    if (TextSaver.isActive(colorList))
	    {
	      if (cmd == TextSaver.backCommand)
	      {
	        colorValues = null;
	        savedColor = -1;
	        reload();
	        colorList = null;
	        return;
	      }
	      if (cmd == TextSaver.menuCommand)
	      {
	        Menu popup = new Menu(colorList);
	        popup.addKeyItem(12, (byte)-3);
	        popup.addKeyItem(15, (byte)-2);
	        popup.addKeyItem(38, (byte)-1);
	        popup.setListener(this);
	        Jimm.show(popup);
	      }
	      return;
	    }
	    // Select stores the chosen action value for the captured key, or for the highlighted key
	    // when none was captured. Any command then closes the chooser and redraws the list, which
	    // also resets capturedKeyCode.
	    if (TextSaver.isActive(choiceList))
	    {
	      if (cmd == TextSaver.selectCommand)
	      {
	        // The selected row's id is used directly as the value, since showChoiceList gave each
	        // row its action value as id.
	        int key = capturedKeyCode != 0 ? capturedKeyCode : hotkeyList.getSelected();
	        itemValues.put(new Integer(key), new Integer(choiceList.getSelected()));
	      }
	      choiceList = null;
	      rebuildHotkeyList();
	      return;
	    }
	    // Back from a page returns to the menu. Back while the form is not active tears everything
	    // down: it drops wallpaper state, detaches the form, resets FeatureFlags and dismisses the
	    // menu.
	    if (cmd == TextSaver.backCommand)
	    {
	      if (TextSaver.isActive(form))
	      {
	        // When the screen behind the settings menu is a Menu, it is replaced with a freshly
	        // prepared menu from the current view.
	        if ((menu.getCurrent() instanceof Menu))
	        {
	          Menu rebuilt = Jimm.current().newMenu(false);
	          rebuilt.prepare();
	          menu.setCurrent(rebuilt);
	        }
	        reload();
	        form = null;
	      }
	      else
	      {
	    	skinImage = null;
	        pendingSkinPath = null;
	        if (form != null)
	        {
	          form.setCommandListener(null);
	          form = null;
	        }
	        FeatureFlags.reset();
	        menu.dismiss();
	        if (menu != null)
	          menu = null;
	        return;
	      }
	    }
	    else if (cmd == okCommand)
	    {
	      // Each case reads only fields that its own page created, so this switch must run for the
	      // page that was last built. Actions without a case, such as 8, 14 and 17, save nothing
	      // here.
	      switch (menu.getAction())
	      {
	      case 0:
	        readProfileFields();
	        saveProfiles();
	        break;
	      case 1:
	        // parseInt in this and other cases needs a non-empty digit string. An empty numeric
	        // field throws before the later values are stored.
	        FeatureFlags.setText(1, firstField.getString());
	        FeatureFlags.setText(2, secondField.getString());
	        FeatureFlags.setNumber(83, startChoice.getSelectedIndex());
	        FeatureFlags.setFlag(128, autoChoice.isSelected(0));
	        FeatureFlags.setText(13, intervalField.getString());
	        FeatureFlags.setFlag(144, optionsChoice.isSelected(0));
	        // Entry 1 is stored as number 64 (1 or 0), while entries 0 and 2 to 4 are flags.
	        if (optionsChoice.isSelected(1))
	          FeatureFlags.setNumber(64, 1);
	        else
	          FeatureFlags.setNumber(64, 0);
	        FeatureFlags.setFlag(138, optionsChoice.isSelected(2));
	        FeatureFlags.setFlag(149, optionsChoice.isSelected(3));
	        FeatureFlags.setFlag(139, optionsChoice.isSelected(4));
	        FeatureFlags.setNumber(91, Integer.parseInt(limitField.getString()));
	        FeatureFlags.setNumber(94, Integer.parseInt(pauseField.getString()));
	        break;
	      case 2:
	        FeatureFlags.setNumber(76, sendChoice.getSelectedIndex());
	        FeatureFlags.setText(8, nameField.getString());
	        FeatureFlags.setText(9, codeField.getString());
	        FeatureFlags.setText(11, loginField.getString());
	        FeatureFlags.setText(12, passwordField.getString());
	        FeatureFlags.setText(10, tagField.getString());
	        break;
	      case 3:
	        // A change to these options sets bit 0x1 of pollMask, and to the second one bit 0x10.
	        // After saving, an online account is then sent its capabilities and status, or its
	        // visibility, again.
	        if (featureFlagsChoice.isSelected(0) != ((Config)account).settings().getFlagBit((byte)1))
	          pollMask = 1;
	        ((Config)account).settings().setFlag((byte)1, featureFlagsChoice.isSelected(0));
	        // Only the second option sets 0x10. The third option (flag byte 4) is saved without
	        // marking anything for resending.
	        if (featureFlagsChoice.isSelected(1) != ((Config)account).settings().getFlagBit((byte)2))
	          pollMask |= 0x10;
	        ((Config)account).settings().setFlag((byte)2, featureFlagsChoice.isSelected(1));
	        ((Config)account).settings().setFlag((byte)4, featureFlagsChoice.isSelected(2));
	        if (featureFlagsChoice.isSelected(3) != ((Config)account).settings().getFlagBit((byte)8))
	          pollMask |= 1;
	        ((Config)account).settings().setFlag((byte)8, featureFlagsChoice.isSelected(3));
	        if (featureFlagsChoice.isSelected(4) != ((Config)account).settings().getFlagBit((byte)16))
	          pollMask |= 1;
	        ((Config)account).settings().setFlag((byte)16, featureFlagsChoice.isSelected(4));
	        if (featureFlagsChoice.isSelected(5) != ((Config)account).settings().getFlagBit((byte)32))
	          pollMask |= 1;
	        ((Config)account).settings().setFlag((byte)32, featureFlagsChoice.isSelected(5));
	        // Changing the client id also marks capabilities and status for resending.
	        if (protocolChoice.getSelectedIndex() != ((Config)account).settings().getInt((byte)3)) {
	          pollMask |= 1;
	        }
	        ((Config)account).settings().setValue((byte)3, protocolChoice.getSelectedIndex());
	        break;
	      case 4:
	        int flagIdx;
	        // The language is saved only when there is a choice, matching buildGeneralOptions,
	        // which creates langChoice only in that case.
	        if (Strings.languages.length > 1)
	          FeatureFlags.setText(3, Strings.languages[langChoice.getSelectedIndex()]);
	        // flagIdx follows featureChoice in the order buildGeneralOptions appended its entries.
	        // The two optional entries (extended UI, then vendor light) are read only under the
	        // same conditions they were added, which keeps later indexes aligned.
	        flagIdx = 0;
	        if (featureChoice != null)
	        {
	          FeatureFlags.setFlag(129, featureChoice.isSelected(flagIdx++));
	          FeatureFlags.setFlag(155, featureChoice.isSelected(flagIdx++));
	          FeatureFlags.setFlag(169, featureChoice.isSelected(flagIdx++));
	          FeatureFlags.setFlag(166, featureChoice.isSelected(flagIdx++));
	          FeatureFlags.setFlag(167, featureChoice.isSelected(flagIdx++));
	          FeatureFlags.setFlag(183, featureChoice.isSelected(flagIdx++));
	          FeatureFlags.setFlag(185, featureChoice.isSelected(flagIdx++));
	          FeatureFlags.setFlag(186, featureChoice.isSelected(flagIdx++));
	          if (Jimm.hasExtendedUi())
	            FeatureFlags.setFlag(188, featureChoice.isSelected(flagIdx++));
	          try
	          {
	            // Class.forName throws ClassNotFoundException when the vendor class is absent,
	            // which skips this block exactly as the build skipped the entry and gauges.
	            if ((Class.forName("com.nokia.mid.ui.DeviceControl") != null) &&
	              (Jimm.isNokia()))
	            {
	              boolean flash = featureChoice.isSelected(flagIdx++);
	              FeatureFlags.setFlag(143, flash);

	              FeatureFlags.setNumber(114, gaugeBlue.getValue());
	              FeatureFlags.setBits(236, (byte)gaugeDelay.getValue());
	              // The light is stopped and restarted only if enabled, so a change takes effect
	              // at once.
	              DeviceHelper.stopLight();
	              if (flash)
	                DeviceHelper.startLight();
	            }
	          } catch (ClassNotFoundException e) {
	          }
	          FeatureFlags.setFlag(135, featureChoice.isSelected(flagIdx++));
	          FeatureFlags.setFlag(154, featureChoice.isSelected(flagIdx++));
	          FeatureFlags.setFlag(191, featureChoice.isSelected(flagIdx++));
	          FeatureFlags.setFlag(179, featureChoice.isSelected(flagIdx++));
	          FeatureFlags.setFlag(180, featureChoice.isSelected(flagIdx));
	        }
	        // Entry k is stored as k + 1. The page selects number - 1, so a stored 3 shows entry
	        // 2.
	        FeatureFlags.setNumber(107, scaleChoice.getSelectedIndex() + 1);
	        int mode = modeChoice.getSelectedIndex();
	        // Starting from the stored values leaves them unchanged when uiChoice is absent.
	        boolean defaultState = FeatureFlags.getFlag(130);
	        boolean advancedState = FeatureFlags.getFlag(136);
	        boolean fixedEditors = FeatureFlags.getFlag(182);
	        FeatureFlags.setNumber(65, mode);
	        if (uiChoice != null)
	        {
	          // Entry 1 is flag 130 and entry 0 is flag 136, the order in which
	          // buildGeneralOptions appends them. Flag 136 is written later, after viewChoice.
	          defaultState = uiChoice.isSelected(1);
	          advancedState = uiChoice.isSelected(0);
	          FeatureFlags.setFlag(130, defaultState);
	          FeatureFlags.setFlag(134, uiChoice.isSelected(2));
	          // The XOR makes fixedEditors true only when entry 3 differs from stored flag 182.
	          // For example, stored false with the entry ticked gives true, which forces the list
	          // refresh below.
	          fixedEditors ^= uiChoice.isSelected(3);
	          FeatureFlags.setFlag(182, uiChoice.isSelected(3));
	          Jimm.current().refreshList();
	          FeatureFlags.setFlag(173, uiChoice.isSelected(4));
	          FeatureFlags.setFlag(187, uiChoice.isSelected(5));
	          FeatureFlags.setFlag(176, uiChoice.isSelected(6));
	          FeatureFlags.setFlag(190, uiChoice.isSelected(7));
	          FeatureFlags.setFlag(161, uiChoice.isSelected(8));
	        }
	        if (viewChoice != null)
	        {
	          FeatureFlags.setFlag(184, viewChoice.isSelected(0));
	          FeatureFlags.setFlag(172, viewChoice.isSelected(1));
	          FeatureFlags.setFlag(164, viewChoice.isSelected(2));
	          FeatureFlags.setFlag(165, viewChoice.isSelected(3));
	          FeatureFlags.setFlag(174, viewChoice.isSelected(4));
	          FeatureFlags.setFlag(178, viewChoice.isSelected(5));
	          FeatureFlags.setFlag(141, viewChoice.isSelected(6));
	          FeatureFlags.setFlag(170, viewChoice.isSelected(7));
	          FeatureFlags.setFlag(131, viewChoice.isSelected(8));
	          FeatureFlags.setFlag(137, viewChoice.isSelected(9));
	          FeatureFlags.setFlag(142, viewChoice.isSelected(10));
	          FeatureFlags.setFlag(133, viewChoice.isSelected(11));
	        }
	        // Writes either the new entry-0 value or the unchanged stored one.
	        FeatureFlags.setFlag(136, advancedState);
	        FeatureFlags.setNumber(116, Integer.parseInt(rateField.getString()));
	        if (tickField != null)
	          FeatureFlags.setNumber(95, Integer.parseInt(tickField.getString()));
	        // The list is refreshed only if the advanced or default UI flag changed against the
	        // copies taken in reload, or the fixed-editor flag changed.
	        if ((advancedState != advancedFlag) || (defaultState != defaultFlag) || (fixedEditors))
	        {
	          Jimm.current().refreshList();
	        }
	        // A changed language sets flag 148. The new language itself is not applied here.
	        if (!savedLanguage.equals(FeatureFlags.getText(3)))
	          FeatureFlags.setFlag(148, true);
	        FeatureFlags.setFlag(175, pollChoice.isSelected(0));
	        FeatureFlags.setFlag(147, pollChoice.isSelected(1));
	        FeatureFlags.setFlag(153, pollChoice.isSelected(2));
	        FeatureFlags.setNumber(109, Integer.parseInt(minutesField.getString()));
	        FeatureFlags.setNumber(92, Integer.parseInt(spanField.getString()));
	        FeatureFlags.setNumber(89, Integer.parseInt(dateField.getString()));
	        // Minutes are converted to milliseconds, so 5 gives 300000.
	        Config.pingInterval = (FeatureFlags.getNumber(109) * 60000);
	        break;
	      case 5:
	        FeatureFlags.setNumber(127, pingChoice.getSelectedIndex());
	        FeatureFlags.setNumber(125, retryChoice.getSelectedIndex());
	        FeatureFlags.setNumber(120, repeatChoice.getSelectedIndex());
	        FeatureFlags.setNumber(121, delayChoice.getSelectedIndex());
	        // The skin is reloaded so the four newly stored choices are used.
	        Jimm.current().reloadSkin();
	        break;
	      case 6:
	        // The raw index is stored first. The branches below then set text 34 to match it.
	        FeatureFlags.setNumber(123, wallpaperChoice.getSelectedIndex());
	        FeatureFlags.setFlag(171, wakeChoice.isSelected(0));
	        FeatureFlags.setFlag(163, wakeChoice.isSelected(1));
	        FeatureFlags.setNumber(115, Integer.parseInt(lengthField.getString()));
	        FeatureFlags.setNumber(112, volumeGauge.getValue());
	        // There are three cases. The browse entry with an absolute path in text 34 keeps the
	        // image from BaseView.getWallpaper. Entry 0 sets "none". Any other entry loads a
	        // bundled skin.
	        if ((wallpaperChoice.isSelected(1)) &&
	          (FeatureFlags.getText(34).indexOf('/') == 0))
	        {
	          if (skinImage == null) {
	            try
	            {
	              // getWallpaper may give null, and the resulting NullPointerException leaves
	              // skinImage null.
	              skinImage = Image.createImage(BaseView.getWallpaper());
	            } catch (NullPointerException e) {
	            }
	          }
	          // Images under 64 pixels high are discarded.
	          if ((skinImage != null) && (skinImage.getHeight() < 64))
	            skinImage = null;
	        }
	        else if (wallpaperChoice.getSelectedIndex() == 0)
	        {
	          // The literal "none" marks no wallpaper in text 34.
	          FeatureFlags.setText(34, "none");
	          skinImage = null;
	        }
	        else
	        {
	          // wallpaperChoice entry 0 is "---" and entry 1 is the browse item, so bundled skin k
	          // sits at index k + 2.
	          FeatureFlags.setText(34, skinFiles[(wallpaperChoice.getSelectedIndex() - 2)]);
	          try
	          {
	            // Bundled skins load from the resource root. Exceptions and OutOfMemoryError (an
	            // Error, not an Exception) are caught separately and leave skinImage null.
	            skinImage = Image.createImage(new StringBuffer().append("/").append(
	              skinFiles[(wallpaperChoice.getSelectedIndex() - 2)]).toString());
	          }
	          catch (Exception e)
	          {
	          }
	          catch (OutOfMemoryError e) {
	          }
	        }
	        // After handing the image over and refreshing all views, skinImage is cleared so this
	        // form does not keep a reference to it.
	        BaseView.setWallpaper(skinImage);
	        TextSaver.refreshAll();
	        BaseView.applyChanges();
	        skinImage = null;
	        // The custom entry writes pendingSkinPath only if a folder was chosen. The default
	        // entry resets text 43 to "/" and reloads icons only if the value was something else.
	        if (pathChoice.isSelected(1))
	        {
	          if (pendingSkinPath != null)
	          {
	            FeatureFlags.setText(43, pendingSkinPath);
	            Profiles.reload();
	          }
	        }
	        else if (!FeatureFlags.getText(43).equals("/"))
	        {
	          FeatureFlags.setText(43, "/");
	          Profiles.reload();
	        } else {
	          FeatureFlags.setText(43, "/");
	        }
	        pendingSkinPath = null;
	        break;
	      case 7:
	        // Gauge values 0 to 10 are stored as they are, then applied through
	        // BaseView.applyChanges.
	        FeatureFlags.setNumber(102, backlightGauge.getValue());
	        FeatureFlags.setNumber(103, keyBacklightGauge.getValue());
	        FeatureFlags.setNumber(104, flashGauge.getValue());
	        FeatureFlags.setNumber(105, lightGauge.getValue());
	        FeatureFlags.setNumber(117, ledGauge.getValue());
	        BaseView.applyChanges();
	        break;
	      case 9:
	        FeatureFlags.setNumber(66, hostModeChoice.getSelectedIndex());
	        FeatureFlags.setNumber(68, proxyModeChoice.getSelectedIndex());
	        FeatureFlags.setNumber(113, proxyUserModeChoice.getSelectedIndex());
	        // Of all network settings, only a change of the number 88 mode marks capabilities and
	        // status for resending.
	        if (FeatureFlags.getNumber(88) != proxyPassModeChoice.getSelectedIndex())
	          pollMask = 1;
	        FeatureFlags.setNumber(88, proxyPassModeChoice.getSelectedIndex());
	        FeatureFlags.setNumber(75, connectionChoice.getSelectedIndex());
	        FeatureFlags.setText(4, hostField.getString());
	        // Stored as the gauge value times ten, the inverse of the division done when the page
	        // is built.
	        FeatureFlags.setNumber(67, gaugeRed.getValue() * 10);
	        FeatureFlags.setText(5, proxyField.getString());
	        FeatureFlags.setText(63, proxyUserField.getString());
	        FeatureFlags.setText(16, proxyPassField.getString());
	        FeatureFlags.setFlag(156, networkFlagsChoice.isSelected(0));
	        FeatureFlags.setFlag(157, networkFlagsChoice.isSelected(1));
	        FeatureFlags.setNumber(93, Integer.parseInt(retryField.getString()));
	        if (gaugeGreen != null)
	          FeatureFlags.setNumber(119, gaugeGreen.getValue() * 10);
	        FeatureFlags.setNumber(84, networkModeChoice.getSelectedIndex());
	        FeatureFlags.setNumber(126, Integer.parseInt(sizeLimitField.getString()));
	        FeatureFlags.setFlag(151, statusChoice.isSelected(0));
	        FeatureFlags.setFlag(152, statusChoice.isSelected(1));
	        FeatureFlags.setFlag(168, statusChoice.isSelected(2));
	        FeatureFlags.setFlag(177, statusChoice.isSelected(3));
	        BaseView.applyChanges();
	        break;
	      case 10:
	        // Each time is parsed, stored and written back formatted, so the field shows the
	        // stored form after saving.
	        FeatureFlags.setNumber(70, ByteCodec.parseTime(startTimeField.getString()));
	        startTimeField.setString(ByteCodec.formatTime(FeatureFlags.getNumber(70)));
	        FeatureFlags.setNumber(71, ByteCodec.parseTime(endTimeField.getString()));
	        endTimeField.setString(ByteCodec.formatTime(FeatureFlags.getNumber(71)));
	        // The field shows kilobytes and the stored number is bytes: shifting left by 10 turns
	        // 4 into 4096, and the page divides by 1024 when built.
	        FeatureFlags.setNumber(72, Integer.parseInt(bufferSizeField.getString()) << 10);
	        FeatureFlags.setText(6, bodyField.getString());
	        break;
	      case 11:
	        // Entry index minus 12 gives the offset, so entry 0 is GMT-12 and entry 15 is GMT+3.
	        int base = gmtChoice.getSelectedIndex() - 12;
	        FeatureFlags.setNumber(87, base);
	        // The chosen hour minus the offset is wrapped into 0 to 23. Base 3 and hour 1 give -2,
	        // which becomes 22.
	        int deltaHours = hourChoice.getSelectedIndex() - base;
	        if (deltaHours < 0)
	          deltaHours += 24;
	        if (deltaHours >= 24)
	          deltaHours -= 24;
	        // The hour snapshot taken on page build is subtracted, and the result is wrapped into
	        // -12 to 11. With 22 and currentHour 23 it is -1, which is stored as number 90.
	        deltaHours -= currentHour;
	        while (deltaHours >= 12)
	          deltaHours -= 24;
	        while (deltaHours < -12)
	          deltaHours += 24;
	        FeatureFlags.setNumber(90, deltaHours);
	        break;
	      case 12:
	        // The password is stored only when both fields match. Otherwise the old one stays and
	        // the flags below are still saved.
	        if (pass1Field.getString().equals(pass2Field.getString()))
	          FeatureFlags.setText(38, pass1Field.getString());
	        // Entry 0 maps to bit 2, entry 1 to bit 1 and entry 2 to bit 4, the masks that getBits
	        // reads when the page is built. All three ticked give 7.
	        byte flags = 0;
	        if (encryptChoice.isSelected(0))
	          flags = 2;
	        if (encryptChoice.isSelected(1))
	          flags |= 1;
	        if (encryptChoice.isSelected(2))
	          flags |= 4;
	        FeatureFlags.setBits(237, flags);
	        break;
	      case 13:
	        // The text numbers are 35, 37 and 36, which is not the order of the fields.
	        FeatureFlags.setText(35, serverField.getString());
	        FeatureFlags.setText(37, userField.getString());
	        FeatureFlags.setText(36, passField.getString());
	        FeatureFlags.setFlag(162, hostFlagChoice.isSelected(0));
	        break;
	      case 15:
	        // Both are stored as indexes into lists built from the device property, so they depend
	        // on that list order staying the same.
	        FeatureFlags.setNumber(111, encodingChoice.getSelectedIndex());
	        FeatureFlags.setNumber(110, sizeChoice.getSelectedIndex());
	        break;
	      case 16:
	        FeatureFlags.setNumber(106, styleChoice.getSelectedIndex());
	        FeatureFlags.setNumber(118, formatChoice.getSelectedIndex());
	        FeatureFlags.setNumber(69, Integer.parseInt(sizeField.getString()));
	        // Entry 0 sets bit 1 and entry 1 sets bit 2, matching the getBits masks used on build.
	        byte packed = 0;
	        if (flagsChoice.isSelected(0))
	          packed = 1;
	        if (flagsChoice.isSelected(1))
	          packed |= 2;
	        FeatureFlags.setBits(238, packed);
	        break;
	      default:
	        break;
	      }

	      // Account page values live in the account's own settings store. Every other page flushes
	      // FeatureFlags.
	      if (menu.getAction() != 3) FeatureFlags.flush(); else
	      {
	        ((Config)account).settings().save();
	      }
	      // The view is rebuilt and the menu reloaded before any resend, so the resends run with
	      // the saved values in place.
	      if ((menu.getCurrent() instanceof Menu))
	      {
	        Menu rebuilt = Jimm.current().newMenu(false);
	        rebuilt.prepare();
	        menu.setCurrent(rebuilt);
	      }
	      menu.close();
	      Jimm.current().invalidate();
	      Jimm.current().refreshList();
	      Jimm.current().prepare();
	      reload();
	      // Each resend has its own try, so one failure does not stop the others.
	      if ((((Config)account).isOnline()) && (pollMask > 0))
	      {
	        try
	        {
	          if ((pollMask & 0x1) != 0)
	            ((Config)account).apply(ConfigLoader.createCapabilities(account));
	        } catch (Exception e) {
	        }
	        try {
	          if ((pollMask & 0x1) != 0)
	            ((Config)account).apply(ConfigLoader.createStatus(((Config)account).settings().getInt((byte)0), account));
	        }
	        catch (Exception e) {
	        }
	        try
	        {
	          if ((pollMask & 0x10) != 0)
	            ((Config)account).apply(ConfigLoader.createVisibility(account));
	        } catch (Exception e) {
	        }
	      }
	    }
	    else if (cmd == addCommand)
	    {
	      // Fields are read first so typed text survives the rebuild. FeatureFlags.defaultProfile
	      // is then added to each of the three vectors to keep them equal in length.
	      readProfileFields();
	      profileNames.addElement(FeatureFlags.defaultProfile);
	      profilePasswords.addElement(FeatureFlags.defaultProfile);
	      profileExtras.addElement(FeatureFlags.defaultProfile);
	      ensureForm();
	      buildProfileFields();
	      return;
	    }

	    if (cmd == deleteCommand)
	    {
	      // Reads the fields so the delete works on current text, then lists the selectable
	      // profiles. The chosen label comes back through onDeleteItem.
	      readProfileFields();
	      TextSaver.lock(form);
	      TextSaver.showChoice(visibleProfileNames(), this, 1);
	      return;
	    }
	  }

	  public final void onDeleteItem(int source, int id, Object value)
	  {
	    // The chosen label is cut down to its digits before it is looked up in the vectors.
	    String name = (String)value;
	    String name2 = name;
	    int last = name2.length();
	    int first = 0;
	    // Trims characters that are not digits from both ends, so the label must contain at least
	    // one digit. "[123]" gives last 4 and first 1, and substring gives "123".
	    while ((name2.charAt(last - 1) < '0') ||
	      (name2.charAt(last - 1) > '9'))
	      last--;
	    while ((name2.charAt(first) < '0') ||
	      (name2.charAt(first) > '9')) {
	      first++;
	    }
	    name2 = name.substring(first, last);
	    readProfileFields();
	    // The same index is removed from all three vectors, keeping them parallel. The page is
	    // then rebuilt and shown.
	    int idx = profileNames.indexOf(name2);
	    profileNames.removeElementAt(idx);
	    profilePasswords.removeElementAt(idx);
	    profileExtras.removeElementAt(idx);
	    ensureForm();
	    buildProfileFields();
	    Jimm.show(form);
	  }

	  public final void onMenuAction(Menu source, byte action)
	  {
	    // Runs for every action, including the negative popup actions from the hotkey and color
	    // lists, so the shared form is emptied even then. Most page cases end by showing the form.
	    // The hotkey, color and file-import actions return early.
	    ensureForm();
	    // Records the menu position even for popup actions.
	    lastMenuIndex = menu.getSelected();
	    switch (action)
	    {
	    // The map is encoded into text 14 and then saved through OK. The save switch has no case
	    // for the hotkey page, so only the flush and reload follow.
	    case -6:
	      FeatureFlags.setText(14, FeatureFlags.encodeHotkeys(itemValues));
	      commandAction(okCommand, null);
	      return;
	    case -5:
	      // Removes the highlighted key's entry. The row id is its key code.
	      itemValues.remove(new Integer(hotkeyList.getSelected()));
	      rebuildHotkeyList();
	      return;
	    case -4:
	      // The capture screen reports through a HotkeyCaptureListener bound to this form.
	      Jimm.show(new KeyCaptureScreen(hotkeyList, Strings.get(382), new HotkeyCaptureListener(this)));
	      return;
	    case -3:
	      // Applies the working colors, records whether the wallpaper is taller than 64 pixels and
	      // refreshes all views. The working state is then discarded the same way Back does.
	      TextSaver.applyColors(colorValues);
	      FeatureFlags.setWallpaperLarge(BaseView.getWallpaper().getHeight() > 64);
	      TextSaver.refreshAll();
	      colorValues = null;
	      savedColor = -1;
	      reload();
	      colorList = null;
	      return;
	    case -2:
	      // Copies the highlighted row's color for a later paste (-1).
	      savedColor = colorValues[colorList.getSelected()];
	      source.dismiss();
	      return;
	    case -1:
	      int index = colorList.getSelected();
	      // With nothing copied the row keeps its color, but its swatch is still redrawn.
	      if (savedColor != -1)
	        colorValues[index] = savedColor;
	      colorList.insert(index + 1, colorIcon(index), false);
	      source.dismiss();
	      return;
	    case 1:
	      // Building the start page: two text fields, a start chooser, an auto option, an interval
	      // and five options. Save case 1 reads them back in the same index order.
	      firstField = new TextField(Strings.get(245), FeatureFlags.getText(1), 255,
	        TextField.ANY);
	      secondField = new TextField(Strings.get(395), FeatureFlags.getText(2), 5,
	        TextField.NUMERIC);
	      startChoice = new ChoiceItem(Strings.get(249), ChoiceGroup.EXCLUSIVE);
	      appendKeys(startChoice, 276);
	      appendKeys(startChoice, 308);
	      startChoice.setSelectedIndex(FeatureFlags.getNumber(83), true);
	      autoChoice = new ChoiceItem(Strings.get(315), ChoiceGroup.MULTIPLE);
	      appendKeysFlag(autoChoice, 218, 128);
	      intervalField = new TextField(Strings.get(293), FeatureFlags.getText(13),
	        4, TextField.NUMERIC);
	      optionsChoice = new ChoiceItem(Strings.get(255), ChoiceGroup.MULTIPLE);

	      // Entries 0 to 3 come from the literal codes and entry 4 from string 257. Save case 1
	      // reads indexes 0 to 4.
	      appendValues(optionsChoice, "384|353|304|234");
	      appendKeys(optionsChoice, 257);
	      optionsChoice.setSelectedIndex(0, FeatureFlags.getFlag(144));
	      // The numeric setting 64 is shown as a tick: nonzero is ticked.
	      optionsChoice.setSelectedIndex(1, FeatureFlags.getNumber(64) != 0);
	      optionsChoice.setSelectedIndex(2, FeatureFlags.getFlag(138));
	      optionsChoice.setSelectedIndex(3, FeatureFlags.getFlag(149));
	      optionsChoice.setSelectedIndex(4, FeatureFlags.getFlag(139));
	      // Two-digit numeric fields, so 0 to 99 can be entered.
	      limitField = new TextField(Strings.get(195), String.valueOf(
	        FeatureFlags.getNumber(91)), 2, TextField.NUMERIC);
	      pauseField = new TextField(Strings.get(254), String.valueOf(
	        FeatureFlags.getNumber(94)), 2, TextField.NUMERIC);
	      form.append(firstField);
	      form.append(secondField);
	      form.append(startChoice);
	      form.append(autoChoice);
	      form.append(intervalField);
	      form.append(optionsChoice);
	      form.append(limitField);
	      form.append(pauseField);
	      break;
	    case 0:
	      loadProfiles();
	      buildProfileFields();
	      break;
	    case 4:
	      buildGeneralOptions();
	      break;
	    case 17:
	      // The file page. Its items act when selected through itemStateChanged, so OK is removed.
	      form.append(loadItem);
	      form.append(loadSchemeItem);
	      form.append(optionsItem);
	      form.append(schemeItem);
	      form.removeCommand(okCommand);
	      break;
	    case 6:
	      // Entries are "---", then " " plus the browse label, then one per bundled skin, so skin
	      // k sits at entry k + 2.
	      StringBuffer wallpapers = new StringBuffer("---");
	      wallpapers.append(" |").append(Strings.get(248));
	      if (skinLabels != null)
	        for (int i = 0; i < skinLabels.length; i++)
	          wallpapers.append('|').append(skinLabels[i]);
	      wallpaperChoice = createSelectGroup(287, wallpapers.toString(), 123);
	      wakeChoice = new ChoiceItem(null, ChoiceGroup.MULTIPLE);
	      appendKeysFlag(wakeChoice, 206, 171);
	      appendKeysFlag(wakeChoice, 310, 163);
	      volumeGauge = new Gauge(Strings.get(246), true, 10, FeatureFlags.
	        getNumber(112));
	      // An absolute path in text 34 selects the browse entry and overrides the stored index.
	      if (FeatureFlags.getText(34).indexOf('/') == 0)
	        wallpaperChoice.setSelectedIndex(1, true);
	      pathChoice = new ChoiceItem(Strings.get(264), ChoiceGroup.EXCLUSIVE);
	      pathChoice.append(Strings.get(342), null);
	      pathChoice.append(Strings.get(218), null);
	      // Entry 0 stands for the default icon folder "/". Any other stored folder selects entry
	      // 1.
	      if (FeatureFlags.getText(43).equals("/"))
	        pathChoice.setSelectedIndex(0, true);
	      else {
	        pathChoice.setSelectedIndex(1, true);
	      }
	      form.append(wallpaperChoice);
	      form.appendText(new StringBuffer().append(Strings.get(192)).append(BaseView.getScreenInfo()).toString());
	      // Shows the current line count minus one.
	      form.appendText(new StringBuffer().append(Strings.get(262)).append(Jimm.current().getLineCount() - 1).
	        toString());
	      lengthField = new TextField(Strings.get(242), Integer.toString(FeatureFlags.
	        getNumber(115)), 3, TextField.NUMERIC);
	      form.append(lengthField);
	      form.append(wakeChoice);
	      form.append(volumeGauge);
	      form.append(pathChoice);
	      break;
	    case 5:
	      // pingChoice and retryChoice have the same title and entries but store numbers 127 and
	      // 125. The form lists retryChoice first.
	      pingChoice = createSelectGroup(321, "324|193|391", 127);
	      retryChoice = createSelectGroup(321, "324|193|391", 125);
	      repeatChoice = createSelectGroup(358, "339|367|305", 120);
	      delayChoice = createSelectGroup(326, "339|367|305", 121);
	      form.append(retryChoice);
	      form.append(repeatChoice);
	      form.append(pingChoice);
	      form.append(delayChoice);
	      break;
	    case 9:
	      // Builds the network page. Every value comes from FeatureFlags, and save case 9 reads
	      // all of these fields back.
	      sizeLimitField = new TextField(Strings.get(394), Integer.toString(FeatureFlags.
	        getNumber(126)), 5, TextField.NUMERIC);
	      proxyModeChoice = createSelectGroup(320, "342|334|265", 68);
	      proxyUserModeChoice = createSelectGroup(277, "342|334|265", 113);
	      proxyField = new TextField(null, FeatureFlags.getText(5), 32, TextField.ANY);
	      proxyUserField = new TextField(null, FeatureFlags.getText(63), 32, TextField.ANY);
	      networkFlagsChoice = new ChoiceItem(null, ChoiceGroup.MULTIPLE);
	      appendKeysFlag(networkFlagsChoice, 198, 156);
	      appendKeysFlag(networkFlagsChoice, 294, 157);
	      retryField = new TextField(Strings.get(369), String.valueOf(
	        FeatureFlags.getNumber(93)), 3, TextField.NUMERIC);
	      hostModeChoice = createSelectGroup(244, "342|334|265", 66);
	      hostField = new TextField(null, FeatureFlags.getText(4), 32, TextField.ANY);
	      // The stored value is shown divided by 10. Integer division turns 35 into 3.
	      gaugeRed = new Gauge(Strings.get(313), true, 10, FeatureFlags.getNumber(67) /
	        10);
	      try
	      {
	        // A missing class throws ClassNotFoundException and leaves gaugeGreen unchanged.
	        if (Class.forName("com.nokia.mid.ui.DeviceControl") != null)
	        {
	          gaugeGreen = new Gauge(Strings.get(259), true, 10, FeatureFlags.getNumber(119) / 10);
	        }
	      } catch (ClassNotFoundException e) {
	      }
	      proxyPassField = new TextField(null, FeatureFlags.getText(16), 32, TextField.ANY);
	      // createSelectGroup took the modulo over only these two entries. After two more are
	      // appended, the stored index is selected again over all four.
	      proxyPassModeChoice = createSelectGroup(296, "342|362", 88);
	      appendKeys(proxyPassModeChoice, 334);
	      appendKeys(proxyPassModeChoice, 265);
	      proxyPassModeChoice.setSelectedIndex(FeatureFlags.getNumber(88), true);
	      connectionChoice = createSelectGroup(3, "342|218|258", 75);
	      networkModeChoice = createSelectGroup(352, "342|273|328|251|354", 84);
	      form.append(gaugeRed);
	      form.append(hostModeChoice);
	      form.append(hostField);
	      form.append(connectionChoice);
	      form.append(sizeLimitField);
	      if (gaugeGreen != null)
	        form.append(gaugeGreen);
	      form.append(proxyModeChoice);
	      form.append(proxyField);
	      form.append(proxyUserModeChoice);
	      form.append(proxyUserField);
	      form.append(networkFlagsChoice);
	      form.append(retryField);
	      form.append(proxyPassModeChoice);
	      form.append(proxyPassField);
	      form.append(networkModeChoice);
	      statusChoice = new ChoiceItem(Strings.get(280), ChoiceGroup.MULTIPLE);
	      appendKeysFlag(statusChoice, 237, 151);
	      appendKeysFlag(statusChoice, 338, 152);
	      appendKeysFlag(statusChoice, 299, 168);
	      appendKeysFlag(statusChoice, 302, 177);
	      form.append(statusChoice);
	      break;
	    case 10:
	      // Times are shown through ByteCodec.formatTime and parsed back with parseTime on save.
	      startTimeField = new TextField(Strings.get(333), ByteCodec.formatTime(FeatureFlags.
	        getNumber(70)), 6, TextField.ANY);
	      endTimeField = new TextField(Strings.get(336), ByteCodec.formatTime(FeatureFlags.
	        getNumber(71)), 6, TextField.ANY);
	      bufferSizeField = new TextField(Strings.get(371), String.valueOf(FeatureFlags.
	        getNumber(72) / 1024), 4, TextField.NUMERIC);
	      bodyField = new TextField(Strings.get(260), FeatureFlags.getText(6), 4, TextField.ANY);
	      form.append(startTimeField);
	      form.append(endTimeField);
	      form.append(bufferSizeField);
	      form.append(bodyField);
	      break;
	    case 11:
	      gmtChoice = new ChoiceItem(Strings.get(347), ChoiceGroup.POPUP);
	      // Produces 26 entries from GMT-12:00 to GMT+13:00. Index 12 is "GMT0:00" because zero
	      // gets no "+". setLength(3) puts the buffer back to "GMT" for each entry.
	      StringBuffer buf = new StringBuffer("GMT");
	      for (int i = -12; i <= 13; i++)
	      {
	        if (i > 0)
	          buf.append('+');
	        buf.append(i).append(":00");
	        gmtChoice.append(buf.toString(), null);
	        buf.setLength(3);
	      }
	      // The stored offset plus 12 gives the entry index, the inverse of the save.
	      gmtChoice.setSelectedIndex(FeatureFlags.getNumber(87) + 12, true);
	      int[] zone = TimeUtil.parseZone(TimeUtil.readZone(false));
	      hourChoice = new ChoiceItem(Strings.get(239), ChoiceGroup.POPUP);
	      int minute = zone[1];
	      int hour = zone[2];
	      // All 24 hour entries carry the same minute from the zone reading, so entry h reads
	      // "h:mm".
	      for (int i = 0; i < 24; i++)
	        hourChoice.append(new StringBuffer().append(i).append(":").
	          append(ByteCodec.pad(minute)).toString(), null);
	      hourChoice.setSelectedIndex(hour, true);
	      Calendar cal = Calendar.getInstance();
	      cal.setTime(new Date());
	      // The hour in the device default zone, captured when the page is built. The save in
	      // case 11 uses this snapshot rather than the time of saving.
	      currentHour = cal.get(Calendar.HOUR_OF_DAY);
	      form.append(gmtChoice);
	      form.append(hourChoice);
	      break;
	    case 12:
	      pass1Field = new TextField(Strings.get(270), FeatureFlags.getText(38), 20,
	        TextField.PASSWORD);
	      pass2Field = new TextField(Strings.get(392), FeatureFlags.getText(38), 20,
	        TextField.PASSWORD);
	      // Entry order 396, 295, 309 corresponds to masks 2, 1 and 4 of bits 237, matching save
	      // case 12.
	      encryptChoice = new ChoiceItem(null, ChoiceGroup.MULTIPLE);
	      appendKeysSelected(encryptChoice, 396, FeatureFlags.getBits(237, 2));
	      appendKeysSelected(encryptChoice, 295, FeatureFlags.getBits(237, 1));
	      appendKeysSelected(encryptChoice, 309, FeatureFlags.getBits(237, 4));
	      form.append(encryptChoice);
	      form.append(pass1Field);
	      form.append(pass2Field);
	      break;
	    case 13:
	      serverField = new TextField(Strings.get(227), FeatureFlags.getText(35), 255, TextField.ANY);
	      userField = new TextField(Strings.get(247), FeatureFlags.getText(37), 255, TextField.ANY);
	      passField = new TextField(Strings.get(387), FeatureFlags.getText(36), 255, TextField.ANY);
	      hostFlagChoice = new ChoiceItem(null, ChoiceGroup.MULTIPLE);
	      appendKeysFlag(hostFlagChoice, 388, 162);
	      form.append(serverField);
	      form.append(userField);
	      form.append(passField);
	      form.append(hostFlagChoice);
	      break;
	    case 2:
	      sendChoice = createSelectGroup(345, "364|363|271", 76);
	      nameField = new TextField(Strings.get(217), FeatureFlags.getText(8), 32, TextField.ANY);
	      codeField = new TextField(Strings.get(383), FeatureFlags.getText(9), 5, TextField.NUMERIC);
	      loginField = new TextField(Strings.get(314), FeatureFlags.getText(11), 32, TextField.ANY);
	      passwordField = new TextField(Strings.get(325), FeatureFlags.getText(12), 32, TextField.PASSWORD);
	      tagField = new TextField(Strings.get(335), FeatureFlags.getText(10), 5, TextField.NUMERIC);
	      form.append(sendChoice);
	      form.append(nameField);
	      form.append(codeField);
	      form.append(loginField);
	      form.append(passwordField);
	      form.append(tagField);
	      break;
	    case 3:
	      // Six options, one for each account flag byte 1, 2, 4, 8, 16 and 32 in that order. Save
	      // case 3 reads them by index 0 to 5.
	      featureFlagsChoice = new ChoiceItem(Strings.get(280), ChoiceGroup.MULTIPLE);
	      appendValuesSelected(featureFlagsChoice, "Web Aware", ((Config)account).settings().getFlagBit((byte)1));
	      appendKeysSelected(featureFlagsChoice, 370, ((Config)account).settings().getFlagBit((byte)2));
	      appendKeysSelected(featureFlagsChoice, 356, ((Config)account).settings().getFlagBit((byte)4));
	      appendValuesSelected(featureFlagsChoice, "XTraz", ((Config)account).settings().getFlagBit((byte)8));
	      appendKeysSelected(featureFlagsChoice, 317, ((Config)account).settings().getFlagBit((byte)16));
	      appendKeysSelected(featureFlagsChoice, 366, ((Config)account).settings().getFlagBit((byte)32));
	      // Entry k uses the same icon as case k of the switch in reload.
	      protocolChoice = new ChoiceItem(Strings.get(204), ChoiceGroup.POPUP);

	      protocolChoice.append(" D[i]Chat",
	        iconImage(Profiles.protocols.getIcon(28)));
	      protocolChoice.append(" Miranda",
	        iconImage(Profiles.protocols.getIcon(1)));
	      protocolChoice.append(" QIP 2005a",
	        iconImage(Profiles.protocols.getIcon(0)));
	      protocolChoice.append(" QIP PDA (Symbian)",
	        iconImage(Profiles.protocols.getIcon(12)));
	      protocolChoice.append(" QIP PDA (Windows)",
	        iconImage(Profiles.protocols.getIcon(13)));
	      protocolChoice.append(" QIP Infium",
	        iconImage(Profiles.protocols.getIcon(14)));
	      protocolChoice.append(" ICQ 5.1",
	        iconImage(Profiles.protocols.getIcon(18)));
	      protocolChoice.append(" ICQ 6",
	        iconImage(Profiles.protocols.getIcon(15)));
	      protocolChoice.append(" StICQ",
	        iconImage(Profiles.protocols.getIcon(8)));
	      protocolChoice.append(" VmICQ",
	        iconImage(Profiles.protocols.getIcon(11)));
	      protocolChoice.append(" mChat",
	        iconImage(Profiles.protocols.getIcon(21)));
	      protocolChoice.append(" &RQ",
	        iconImage(Profiles.protocols.getIcon(2)));
	      protocolChoice.append(" R&Q",
	        iconImage(Profiles.protocols.getIcon(3)));
	      protocolChoice.append(" Kopete",
	        iconImage(Profiles.protocols.getIcon(6)));
	      protocolChoice.append(" Mac ICQ",
	        iconImage(Profiles.protocols.getIcon(22)));
	      protocolChoice.append(" bayanICQ",
	        iconImage(Profiles.protocols.getIcon(27)));

	      // Index 16, the last entry, uses the icon reload shows for ids outside 0 to 15.
	      protocolChoice.append(" Unknown", iconImage(Profiles.labels.getIcon(10)));

	      // The stored client id is used directly as the entry index.
	      protocolChoice.setSelectedIndex(((Config)account).settings().getInt((byte)3), true);

	      form.append(featureFlagsChoice);
	      form.append(protocolChoice);
	      break;
	    case 7:
	      // Five gauges from 0 to 10, stored as they are by save case 7.
	      backlightGauge = new Gauge(Strings.get(235), true, 10, FeatureFlags.
	        getNumber(102));
	      keyBacklightGauge = new Gauge(Strings.get(359), true, 10, FeatureFlags.
	        getNumber(103));
	      flashGauge = new Gauge(Strings.get(267), true, 10, FeatureFlags.
	        getNumber(104));
	      lightGauge = new Gauge(Strings.get(361), true, 10, FeatureFlags.
	        getNumber(105));
	      ledGauge = new Gauge(Strings.get(331), true, 10, FeatureFlags.
	        getNumber(117));

	      form.append(backlightGauge);
	      form.append(keyBacklightGauge);
	      form.append(flashGauge);
	      form.append(lightGauge);
	      form.append(ledGauge);
	      break;
	    case 14:
	      // The color list shows itself, so this case returns without showing the form.
	      colorList = new ListView(Strings.get(289), (byte)0);
	      colorList.setStyle(0);
	      colorList.prepare();
	      colorList.setCommandListener(this);
	      buildColorList();
	      return;
	    case 15:
	      encodingChoice = new ChoiceItem(Strings.get(301), ChoiceGroup.POPUP);
	      sizeChoice = new ChoiceItem(Strings.get(311), ChoiceGroup.POPUP);
	      // The property holds space-separated entries of "&"-joined key=value pairs.
	      // "encoding=jpeg&width=160&height=120" adds "jpeg" and "160 x 120".
	      String[] encodings = ByteCodec.split(System.getProperty("video.snapshot.encodings"), ' ');
	      for (int i = 0; i < encodings.length; i++)
	      {
	        String[] params = ByteCodec.split(encodings[i], '&');
	        String width = null;
	        String height = null;
	        for (int j = 0; j < params.length; j++)
	        {
	          String[] pair = ByteCodec.split(params[j], '=');
	          if (pair[0].equals("encoding"))
	          {
	            // Encodings are listed once each, however many entries repeat them.
	            boolean exists = false;
	            for (int k = 0; k < encodingChoice.size(); k++)
	              if (encodingChoice.getString(k).equals(pair[1]))
	                exists = true;
	            if (!exists)
	              encodingChoice.append(pair[1], null);
	          } else if (pair[0].equals("width"))
	          {
	            width = pair[1];
	          } else if (pair[0].equals("height"))
	          {
	            height = pair[1];
	          }
	        }
	        // A size is added only when an entry has both width and height.
	        if ((width == null) || (height == null))
	          continue;
	        sizeChoice.append(new StringBuffer().append(width).append(" x ").append(height).
	          toString(), null);
	      }
	      // A stored index beyond the built list is ignored through the catch, leaving the default
	      // selection.
	      try
	      {
	        if (sizeChoice.size() > 0)
	          sizeChoice.setSelectedIndex(FeatureFlags.getNumber(110), true);
	        if (encodingChoice.size() > 0)
	          encodingChoice.setSelectedIndex(FeatureFlags.getNumber(111), true);
	      }
	      catch (Exception e) {
	      }
	      form.append(encodingChoice);
	      form.append(sizeChoice);
	      break;
	    case 16:
	      // Entry 0 reads mask 1 and entry 1 mask 2 of bits 238, matching save case 16.
	      flagsChoice = new ChoiceItem(null, ChoiceGroup.MULTIPLE);
	      appendKeysSelected(flagsChoice, 341, FeatureFlags.getBits(238, 1));
	      appendKeysSelected(flagsChoice, 322, FeatureFlags.getBits(238, 2));
	      styleChoice = new ChoiceItem(Strings.get(256), ChoiceGroup.POPUP);
	      styleChoice.append(Strings.get(307), null);
	      styleChoice.append(Strings.get(250), null);
	      styleChoice.setSelectedIndex(FeatureFlags.getNumber(106), true);
	      formatChoice = createSelectGroup(194, "342|324|390", 118);
	      sizeField = new TextField(Strings.get(284), Integer.toString(FeatureFlags.
	        getNumber(69)), 3, TextField.NUMERIC);
	      form.append(formatChoice);
	      form.append(styleChoice);
	      form.append(flagsChoice);
	      form.append(sizeField);
	      break;
	    case 8:
	      // Builds the hotkey list, which shows itself through rebuildHotkeyList, so this case
	      // returns without showing the form.
	      hotkeyList = new ListView(Strings.get(398), (byte)0);
	      hotkeyList.prepare();
	      hotkeyList.setCommandListener(this);
	      hotkeyList.setMenuListener(this);
	      rebuildHotkeyList();
	      return;
	    default:
	      break;
	    }
	    // Reached by every page case that breaks instead of returning. Case 17 also shows the form
	    // this way.
	    Jimm.show(form);
	  }

	  /**
	   * Builds the general page. uiChoice, viewChoice and featureChoice are created only on the
	   * first visit and then reused, so later visits show their current ticks and do not reread
	   * the flags. The other items are rebuilt from FeatureFlags each time.
	   */
	  private void buildGeneralOptions()
	  {
	    // The language chooser exists only when there is more than one language. The entry
	    // matching text 3 is selected.
	    if (Strings.languages.length > 1)
	    {
	      langChoice = new ChoiceItem(Strings.get(266), ChoiceGroup.EXCLUSIVE);
	      int i = 0;
	      while (i < Strings.languages.length)
	      {
	        langChoice.append(Strings.lookup(new StringBuffer().append("lang_").append(Strings.languages[i]).
	          toString()), null);
	        if (Strings.languages[i].equals(FeatureFlags.getText(3)))
	          langChoice.setSelectedIndex(i, true);
	        i++;
	      }
	    }

	    // Popup for number 65, whose stored value wraps modulo 3.
	    modeChoice = createSelectGroup(207, "189|283|219", 65);

	    scaleChoice = new ChoiceItem(Strings.get(200), ChoiceGroup.POPUP);
	    scaleChoice.append("1", null);
	    scaleChoice.append("2", null);
	    scaleChoice.append("3", null);
	    scaleChoice.append("4", null);
	    scaleChoice.append("5", null);
	    // Stored numbers 1 to 5 map to entries 0 to 4.
	    scaleChoice.setSelectedIndex(FeatureFlags.getNumber(107) - 1, true);

	    pollChoice = new ChoiceItem(Strings.get(312), ChoiceGroup.MULTIPLE);
	    appendKeysFlag(pollChoice, 252, 175);
	    appendKeysFlag(pollChoice, 208, 147);
	    appendKeysFlag(pollChoice, 238, 153);
	    minutesField = new TextField(Strings.get(316), String.valueOf(FeatureFlags.
	      getNumber(109)), 3, TextField.NUMERIC);
	    // tickField is not created on limited devices. The save and the form both check for null.
	    if (!Jimm.isLimitedDevice()) {
	      tickField = new TextField(Strings.get(351), String.valueOf(FeatureFlags.
	        getNumber(95)), 5, TextField.NUMERIC);
	    }
	    rateField = new TextField(Strings.get(272), String.valueOf(FeatureFlags.
	      getNumber(116)), 2, TextField.NUMERIC);
	    spanField = new TextField(Strings.get(297), String.valueOf(FeatureFlags.
	      getNumber(92)), 4, TextField.NUMERIC);
	    dateField = new TextField(Strings.get(368), String.valueOf(FeatureFlags.
	      getNumber(89)), 4, TextField.NUMERIC);
	    // The two light gauges exist only with the vendor DeviceControl class on a matching
	    // device. Save case 4 checks the same condition.
	    try
	    {
	      if ((Class.forName("com.nokia.mid.ui.DeviceControl") != null) && (Jimm.
	        isNokia()))
	      {
	        gaugeBlue = new Gauge(new StringBuffer().append(Strings.get(233)).
	          append(" [%]").toString(), true, 10, FeatureFlags.getNumber(114));

	        gaugeDelay = new Gauge(new StringBuffer().append(Strings.get(233)).
	          append(" [x5 sec]").toString(), true, 10, FeatureFlags.getBits(236));
	      }
	    }
	    catch (ClassNotFoundException e) {
	    }
	    if (langChoice != null) {
	      form.append(langChoice);
	    }
	    // Entry order fixes the indexes that save case 4 reads: 0 is flag 136, 1 is 130, 2 is 134
	    // and 3 is 182.
	    if (uiChoice == null)
	    {
	      uiChoice = new ChoiceItem(Strings.get(241), ChoiceGroup.MULTIPLE);
	      appendKeysFlag(uiChoice, 288, 136);
	      appendKeysFlag(uiChoice, 253, 130);
	      appendKeysFlag(uiChoice, 240, 134);
	      appendKeysFlag(uiChoice, 199, 182);
	      appendKeysFlag(uiChoice, 203, 173);
	      appendKeysFlag(uiChoice, 274, 187);
	      appendKeysFlag(uiChoice, 279, 176);
	      appendKeysFlag(uiChoice, 397, 190);
	      appendKeysFlag(uiChoice, 348, 161);
	    }
	    form.append(uiChoice);
	    form.append(modeChoice);
	    form.append(scaleChoice);

	    if (viewChoice == null)
	    {
	      viewChoice = new ChoiceItem(Strings.get(291), ChoiceGroup.MULTIPLE);
	      appendKeysFlag(viewChoice, 196, 184);
	      appendKeysFlag(viewChoice, 285, 172);
	      appendKeysFlag(viewChoice, 344, 164);
	      appendKeysFlag(viewChoice, 202, 165);
	      appendKeysFlag(viewChoice, 292, 174);
	      appendKeysFlag(viewChoice, 269, 178);
	      appendKeysFlag(viewChoice, 41, 141);
	      appendKeysFlag(viewChoice, 197, 170);
	      appendKeysFlag(viewChoice, 268, 131);
	      appendKeysFlag(viewChoice, 2, 137);
	      appendKeysFlag(viewChoice, 386, 142);
	      appendKeysFlag(viewChoice, 286, 133);
	    }
	    form.append(viewChoice);
	    form.append(rateField);

	    // Entry order must match the flagIdx walk in save case 4, including the two optional
	    // entries.
	    if (featureChoice == null)
	    {
	      featureChoice = new ChoiceItem(Strings.get(280), ChoiceGroup.MULTIPLE);
	      appendKeysFlag(featureChoice, 261, 129);
	      appendKeysFlag(featureChoice, 343, 155);
	      appendKeysFlag(featureChoice, 381, 169);
	      appendKeysFlag(featureChoice, 121, 166);
	      appendKeysFlag(featureChoice, 5, 167);
	      appendKeysFlag(featureChoice, 389, 183);
	      appendKeysFlag(featureChoice, 318, 185);
	      appendKeysFlag(featureChoice, 399, 186);
	      // This entry is added only with extended UI, and the save reads it under the same test.
	      if (Jimm.hasExtendedUi())
	        appendKeysFlag(featureChoice, 349, 188);
	      try
	      {
	        if ((Class.forName("com.nokia.mid.ui.DeviceControl") != null) && (Jimm.
	          isNokia())) {
	          appendKeysFlag(featureChoice, 233, 143);
	        }
	      }
	      catch (ClassNotFoundException e) {
	      }
	      appendKeysFlag(featureChoice, 236, 135);
	      appendKeysFlag(featureChoice, 346, 154);
	      appendKeysFlag(featureChoice, 205, 191);
	      appendKeysFlag(featureChoice, 243, 179);
	      appendKeysFlag(featureChoice, 357, 180);
	    }
	    form.append(featureChoice);

	    // Both gauges are created together, so checking one is enough.
	    if (gaugeBlue != null)
	    {
	      form.append(gaugeBlue);
	      form.append(gaugeDelay);
	    }
	    // Section label before the span, date, tick, poll and minutes fields.
	    form.addNode(null, Strings.get(243));
	    form.append(spanField);
	    form.append(dateField);
	    if (tickField != null)
	      form.append(tickField);
	    form.append(pollChoice);
	    form.append(minutesField);
	  }
	}

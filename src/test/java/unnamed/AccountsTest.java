/*
 * Drives the accounts settings page through Phone's key presses, then reloads the stored options
 * with FeatureFlags.reset so the assertions check what was saved. Accounts are kept tab-separated
 * in text 0, with their passwords in text 225 and their nicks in text 28.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.Test;

import jimm.Jimm;

public class AccountsTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    // Phone.start starts the application only once, so every test class shares one running app and
    // its stores.
    Phone.start();
  }

  /** The left soft key's menu of the accounts page: 0 OK, 1 Add, 2 Delete. Add, then the new account's group is expanded and its UIN typed. */
  private static void addAccount(FormView form, int number, String uin)
  {
    // Add is action 1, the new account's group is the last row, and FIRE expands it before its UIN
    // field is edited.
    Phone.menuAction(1);
    form.selectRow(form.getRowCount() - 1);
    Phone.press(Phone.FIRE);
    Phone.edit(form, Strings.get(306) + "-" + number, uin);
  }

  @Test
  public void accountsAreEditedAddedDeletedAndKept()
  {
    // Text 0 is emptied and saved so the test starts with no accounts.
    FeatureFlags.setText(0, "");
    FeatureFlags.save();

    FormView form = Phone.openPage(0);

    Phone.edit(form, Strings.get(306), "111");
    Phone.edit(form, Strings.get(275), "secret12345");
    Phone.edit(form, Strings.get(303), "me");
    addAccount(form, 2, "222");
    // The third account repeats UIN 111, and the stored list shows it is not kept.
    addAccount(form, 3, "111");
    Phone.menuAction(0);
    FeatureFlags.reset();

    assertEquals("111\t222", FeatureFlags.getText(0));
    // The eleven typed characters come back as eight, and the second account's empty password
    // follows the tab.
    assertEquals("secret12\t", FeatureFlags.getText(225));
    assertEquals("me\t", FeatureFlags.getText(28));
    // The root's first child gets one child for each kept account, two here.
    assertEquals(2, Jimm.current().getRoot().getChild(0).getChildCount());

    form = Phone.openPage(0);
    // Delete, confirmed with FIRE, leaves only the first account once OK saves.
    Phone.menuAction(2);
    Phone.press(Phone.FIRE);
    Phone.menuAction(0);
    FeatureFlags.reset();

    assertEquals("111", FeatureFlags.getText(0));
  }

  @Test
  public void currentAccountPastTheEndIsTheLastOne()
  {
    FeatureFlags.setText(0, "111\t222");
    // The current account number 2 lies past the end of a two-account list, so Config falls back
    // to the last one, 222.
    FeatureFlags.setNumber(86, 2);
    FeatureFlags.save();

    assertEquals("222", new Config().getCurrentName());
    assertTrue(Phone.openSection(0) instanceof FormView);
  }

  @Test
  public void clientOptionsGoIntoTheAccountsOwnRecord()
  {
    FormView form = Phone.openPage(3);
    // Web-aware is flag bit 1 of the current account's settings; fire on the row starting with "["
    // must invert it.
    boolean webAware = new Config().settings().getFlagBit((byte) 1);

    Phone.selectRow(form, "[");
    Phone.press(Phone.FIRE);
    ((ChoiceGroup) Phone.item(form, Strings.get(204))).setSelectedIndex(5, true);
    Phone.press(Phone.LEFT_SOFT);

    assertEquals(!webAware, new Config().settings().getFlagBit((byte) 1));
    assertEquals(5, new Config().settings().getInt((byte) 3));
  }
}

package unnamed;

import java.util.Vector;

import jimm.Jimm;

/**
 * The main screen: the configured accounts, several to a row as the settings say. Its static part
 * is the registry of the connected account sessions; nothing connects in this program, so it is
 * empty and every account is offline.
 */
public final class ContactList extends TreeView implements MenuListener
{
  /**
   * Static: one registry for the whole program, not one per screen.
   */
  private static final Vector sessions = new Vector();
  private final Config account;

  public ContactList(Config account)
  {
    super();
    this.account = account;
    title = Strings.get(406);
    setRenderer(new NodeRenderer());
    addCommand(TextSaver.menuCommand, 1);
    refreshList();
  }

  public static Contact find(String name)
  {
    // Searched from the newest, so with duplicate names the session added last is found.
    for (int i = sessions.size() - 1; i >= 0; i--)
    {
      Contact contact = (Contact) sessions.elementAt(i);

      if (contact.getName().equals(name))
        return contact;
    }

    return null;
  }

  public static int count()
  {
    return sessions.size();
  }

  /** Keeps the options of every session. */
  public static void save()
  {
    // Every session's getConfig must be a Config, as it is cast.
    for (int i = sessions.size() - 1; i >= 0; i--)
      ((Config) ((Contact) sessions.elementAt(i)).getConfig()).settings().save();
  }

  /** The main menu; shown at once when show is set. */
  public Menu newMenu(boolean show)
  {
    Menu menu = new Menu(this);

    // Item 1 opens the settings; onMenuAction takes any other item as exit.
    menu.addKeyItem(403, (byte) 1);
    menu.addKeyItem(404, (byte) 2);
    menu.setListener(this);

    if (show)
      menu.show();

    return menu;
  }

  public void onMenuAction(Menu source, byte action)
  {
    if (action == 1)
      new SettingsForm(account).reload();
    else
      Jimm.exit();
  }

  protected void softKey(int position)
  {
    // Replaces BaseView's soft keys: the left one always opens the main menu, the right one does
    // nothing.
    if (position == 1)
      newMenu(true);
  }

  /** One node a configured account, under the accounts group; the current one is marked. */
  public void refreshList()
  {
    clear();

    TreeNode group = addNode(null, Strings.get(406) + " (" + Strings.get(407) + ")");
    Vector names = FeatureFlags.profileNames;

    group.expanded = true;
    group.ownRow = true;

    for (int i = 0; i < names.size(); i++)
    {
      String name = (String) names.elementAt(i);

      // Empty names, from a doubled or trailing tab, get no node but still count as positions for
      // number 86.
      if (name.length() > 0)
        addNode(group, name.equals(account.getCurrentName()) ? name + " *" : name);
    }
  }

  public void reloadSkin()
  {
    initFeatures();
    invalidate();
  }
}

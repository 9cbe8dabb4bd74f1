package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import jimm.Jimm;

/** A browser of the phone's file system that picks a file or, in folder mode, a folder. */
public class PickerDialog extends ListView
{
  /** Row ids besides the entry indexes. */
  private static final int UP = -1, HERE = -2;

  /**
   * These are the names of the listed folders and files; a row id of 0 or more indexes this list,
   * and the negative ids never clash with it.
   */
  private final Vector entries = new Vector();
  private PickerListener listener;
  private boolean folderMode;
  /** The folder listed ("/c/other/"), null for the roots. */
  private String folder;

  public PickerDialog()
  {
    super("/", (byte) 0);
    addCommand(TextSaver.selectCommand, 1);
    addCommand(TextSaver.backCommand, 2);
    // The dialog starts at the roots.
    open(null);
  }

  public final void setListener(PickerListener l)
  {
    listener = l;
  }

  /** Set before opening a folder: the roots look the same in both modes. */
  public final void setFolderMode(boolean on)
  {
    folderMode = on;
  }

  /** Lists a folder, or the roots for null; a folder that cannot be read gives the one above. */
  final void open(String path)
  {
    Vector folders = new Vector();
    Vector files = new Vector();
    FileConnection dir = null;
    boolean failed = false;

    try
    {
      Enumeration names;

      if (path == null)
        names = FileSystemRegistry.listRoots();
      else
      {
        dir = (FileConnection) Connector.open("file://" + path);
        names = dir.list();
      }

      while (names.hasMoreElements())
      {
        String name = (String) names.nextElement();

        // Names ending in "/" are folders; in folder mode, files are left out.
        if (name.endsWith("/"))
          insertSorted(folders, name);
        else if (!folderMode)
          insertSorted(files, name);
      }
    }
    catch (Exception e)
    {
      // If the roots fail to list, the list is empty; if a folder fails, its parent is opened
      // instead.
      failed = path != null;
    }

    // The folder is closed whether or not listing worked.
    try
    {
      if (dir != null)
        dir.close();
    }
    catch (Exception e)
    {
    }

    if (failed)
    {
      // This goes upward until a folder reads or the roots are reached; the roots never recurse,
      // because failed stays false for null.
      open(parent(path));
      return;
    }

    folder = path;
    title = path == null ? "/" : path;
    // clear also empties the icon table and puts the cursor on row 0.
    clear();
    entries.removeAllElements();

    // In folder mode the select-this-folder row comes first, then ".."; the roots have neither.
    if (path != null)
    {
      if (folderMode)
        add("[" + Strings.get(402) + "]", null, HERE);

      add("..", null, UP);
    }

    // Folders come before files, and each group is sorted.
    for (int i = 0; i < folders.size(); i++)
      addEntry((String) folders.elementAt(i));

    for (int i = 0; i < files.size(); i++)
      addEntry((String) files.elementAt(i));
  }

  private void addEntry(String name)
  {
    // The row id is the entry's index, used to find the name on fire.
    add(name, null, entries.size());
    entries.addElement(name);
  }

  private static void insertSorted(Vector names, String name)
  {
    int i = names.size();

    // This is a case-insensitive insertion sort; an equal name goes after the existing ones.
    while (i > 0 && ((String) names.elementAt(i - 1)).toLowerCase().compareTo(name.toLowerCase()) > 0)
      i--;

    names.insertElementAt(name, i);
  }

  /** "/c/other/" gives "/c/", "/c/" gives null (the roots). */
  private static String parent(String path)
  {
    // The trailing slash is dropped first: "/c/other/" finds the slash at 2, giving "/c/", while
    // "/c/" finds 0, giving null.
    int slash = path.substring(0, path.length() - 1).lastIndexOf('/');

    return slash <= 0 ? null : path.substring(0, slash + 1);
  }

  /** Fire opens the selected row: a folder, "..", a file, or the current folder's select row. */
  protected final boolean handleAction(int action)
  {
    if (action != FIRE || getRowCount() == 0)
      return false;

    int id = getSelected();

    if (id == HERE)
      choose(folder, true);
    else if (id == UP)
      open(parent(folder));
    else
    {
      String name = (String) entries.elementAt(id);
      // At the roots the path is "/" + name.
      String path = (folder == null ? "/" : folder) + name;

      if (name.endsWith("/"))
        open(path);
      else
        choose(path, false);
    }

    return true;
  }

  /** Left selects (in folder mode, the folder shown); right goes up, or back from the roots. */
  protected final void softKey(int position)
  {
    if (position == 1)
    {
      // In folder mode, left picks the folder shown rather than the selected row; at the roots it
      // acts on the row.
      if (folderMode && folder != null)
        choose(folder, true);
      else
        handleAction(FIRE);
    }
    else if (folder == null)
      Jimm.show(TextSaver.locked);
    else
      open(parent(folder));
  }

  private void choose(String path, boolean isFolder)
  {
    // The locked screen is shown before the listener runs, so a screen the listener shows wins.
    Jimm.show(TextSaver.locked);

    if (isFolder)
      listener.onFolderSelected(path);
    else
      listener.onFileSelected(path);
  }
}

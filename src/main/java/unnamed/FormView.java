package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * A form whose lcdui Items are the nodes of a tree. A String node at the top starts a group that
 * the following items fall under; a choice shows its entries as child nodes. Fire edits a text
 * field on the input line, fire or left/right change a choice or a gauge, and every change is
 * told to the owner.
 */
public class FormView extends TreeView
{
  public ItemStateListener owner;
  /** The text field open on the input line. */
  TextField editing;

  public FormView(String title, Command okCommand, Command backCommand)
  {
    super(title);
    setRenderer(new NodeRenderer());
    addCommand(okCommand, 1);
    addCommand(backCommand, 2);
  }

  public final void append(Item item)
  {
    TreeNode root = getRoot();
    int n = root.getChildCount();
    // An item goes under the last top-level node when that node is a String group header;
    // otherwise it goes at the top.
    TreeNode group = n > 0 && root.getChild(n - 1).data instanceof String ? root.getChild(n - 1) : null;
    TreeNode node = addNode(group, item);

    if (item instanceof ChoiceItem)
    {
      ChoiceItem choice = (ChoiceItem) item;

      // There is one empty child per entry; refreshChoices writes their text.
      for (int i = 0; i < choice.size(); i++)
        addNode(node, null);

      // A popup choice starts folded, showing only its header; other choice types show every
      // entry.
      node.expanded = choice.type != Choice.POPUP;
      refreshChoices(node);
    }
  }

  public final void appendText(String text)
  {
    append(new StringItem(null, text));
  }

  /** Drops the commands of the left-soft-key menu. */
  public final void clearCommands()
  {
    extraCommands.removeAllElements();
  }

  /** Empties the form. */
  public final void deleteAll()
  {
    clear();
    editing = null;
  }

  /** Writes each choice's entries, with their marks, into its child nodes. */
  private static void refreshChoices(TreeNode node)
  {
    if (node.data instanceof ChoiceItem)
    {
      ChoiceItem choice = (ChoiceItem) node.data;
      boolean multiple = choice.type == Choice.MULTIPLE;

      // The loop is bounded by both counts, so a choice whose size changed after append never
      // indexes past either.
      for (int i = Math.min(choice.size(), node.getChildCount()) - 1; i >= 0; i--)
        node.getChild(i).data = (choice.isSelected(i) ? (multiple ? "[x] " : "(o) ") : (multiple ? "[ ] " : "( ) ")) + choice.getString(i);
    }
    else
      for (int i = node.getChildCount() - 1; i >= 0; i--)
        refreshChoices(node.getChild(i));
  }

  void changed(Item item)
  {
    // The owner is told first, then choice rows are rewritten, so changes the owner makes to
    // choices also show.
    if (owner != null)
      owner.itemStateChanged(item);

    refreshChoices(getRoot());
    invalidate();
  }

  protected final boolean handleAction(int action)
  {
    TreeNode node = getSelectedNode();

    if (node == null)
      return false;

    Object data = node.data;
    TreeNode parent = findParent(getRoot(), node);

    // On an entry row of a choice, only fire acts, selecting that entry.
    if (parent != null && parent.data instanceof ChoiceItem)
    {
      if (action != FIRE)
        return false;

      ChoiceItem choice = (ChoiceItem) parent.data;
      int i = parent.indexOfChild(node);

      // A multiple choice toggles the entry; any other type always selects it.
      choice.setSelectedIndex(i, choice.type != Choice.MULTIPLE || !choice.isSelected(i));

      // A popup folds back after a pick and keeps the cursor on its header.
      if (choice.type == Choice.POPUP)
      {
        setExpanded(parent, false);
        select(parent);
      }

      changed(choice);
    }
    else if (data instanceof String || data instanceof ChoiceItem && (action == FIRE || ((ChoiceItem) data).type == Choice.MULTIPLE))
    {
      // Group headers, and choice headers on fire or of multiple type, fold and unfold; other keys
      // pass on.
      if (action != FIRE)
        return false;

      setExpanded(node, !node.expanded);
    }
    else if (data instanceof ChoiceItem)
    {
      ChoiceItem choice = (ChoiceItem) data;
      int size = choice.size();

      if (size == 0)
        return false;

      // Right steps forward and other actions step back, wrapping: with size 3 and index 0, back
      // gives (0 + 2) % 3 = 2.
      choice.setSelectedIndex((choice.getSelectedIndex() + (action == RIGHT ? 1 : size - 1)) % size, true);
      changed(choice);
    }
    else if (data instanceof Gauge)
    {
      Gauge gauge = (Gauge) data;
      // Left lowers the value by one; right and fire raise it.
      int value = gauge.getValue() + (action == LEFT ? -1 : 1);

      // Fire past the maximum wraps to 0, so fire alone cycles the gauge; left and right stop at
      // the ends.
      if (action == FIRE && value > gauge.getMaxValue())
        value = 0;

      gauge.setValue(Math.max(0, Math.min(value, gauge.getMaxValue())));
      changed(gauge);
    }
    else if (action != FIRE)
      return false;
    else if (data instanceof TextField)
    {
      editing = (TextField) data;
      // The TextInput is made on the first edit and reused afterwards.
      if (input == null)
        input = new TextInput(this);

      input.setScreen(this);
      input.setText(editing.getString());
      cursorEnabled = true;
      input.onShow();
    }
    else
      changed((Item) data);

    return true;
  }
}

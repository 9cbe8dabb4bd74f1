/*
 * Checks tree-shaped views. On settings forms, groups expand and collapse on FIRE, check rows
 * toggle on FIRE and choice rows step with LEFT and RIGHT. The main ContactList lays several
 * accounts side by side in one row and moves the selection across them.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import jimm.Jimm;

public class TreeViewTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    Phone.start();
  }

  @Test
  public void formGroupsExpandAndItemsChangeWithFireAndLeftRight()
  {
    FormView form = Phone.openPage(4);
    int rows = form.getRowCount();

    // FIRE on the group row adds its children as rows, and a second FIRE removes them again.
    Phone.selectRow(form, Strings.get(243));
    Phone.press(Phone.FIRE);
    assertTrue(form.getRowCount() > rows);
    Phone.press(Phone.FIRE);
    assertEquals(rows, form.getRowCount());

    Phone.selectRow(form, "[ ] " + Strings.get(274));
    Phone.press(Phone.FIRE);
    assertTrue(form.getSelectedText().startsWith("[x] "));

    form = Phone.openPage(7);
    Phone.selectRow(form, Strings.get(235));
    // Two RIGHTs and a LEFT leave the choice one step on, so 1 is saved.
    Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.LEFT, Phone.LEFT_SOFT);
    assertEquals(1, FeatureFlags.getNumber(102));
  }

  @Test
  public void mainScreenPutsSeveralAccountsInARowAndSelectionMovesAcrossThem()
  {
    // Four tab-separated values give four accounts; the other two texts get three tabs, so they
    // also hold four entries.
    FeatureFlags.setText(0, "1\t2\t3\t4");
    FeatureFlags.setText(225, "\t\t\t");
    FeatureFlags.setText(28, "\t\t\t");
    FeatureFlags.save();

    FormView form = Phone.openPage(4);

    Phone.selectRow(form, Strings.get(200));
    // With 3 chosen, the four accounts fill a group row, a row with 1, 2 and 3, and a row with 4,
    // making three rows; removing 4 leaves two.
    Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.LEFT_SOFT);

    ContactList main = Jimm.current();

    assertEquals(3, FeatureFlags.getNumber(107));
    assertEquals(3, main.getRowCount());
    main.selectRow(1);
    Phone.press(Phone.LEFT_SOFT);
    Jimm.show(main);
    main.moveSelection(1);
    assertEquals("2", main.getSelectedNode().data);
    main.moveSelection(1);
    main.moveSelection(1);
    assertEquals("4", main.getSelectedNode().data);
    assertEquals(2, main.getSelectedRow());
    main.moveSelection(1);
    main.moveSelection(-1);
    // The asserts expect RIGHT then LEFT from 4, the last node of a short row, to land on the
    // group node itself.
    assertSame("left from a short row's last node after right", main.getRoot().getChild(0), main.getSelectedNode());

    main.selectRow(1);
    main.onDragScroll(0, 99, 100);
    main.moveSelection(-1);
    assertEquals("2", main.getSelectedNode().data);

    main.removeNode(main.getRoot().getChild(0).getLastChild());
    assertEquals(2, main.getRowCount());
    assertEquals("3", main.getRoot().getChild(0).getLastChild().data);

    form = new FormView("", TextSaver.backCommand, TextSaver.backCommand);
    form.appendText("only");
    assertEquals(1, form.getRowCount());
    // Removing index 0 with a null parent is expected to drop the only row.
    form.removeChild(null, 0);
    assertEquals(0, form.getRowCount());
  }
}

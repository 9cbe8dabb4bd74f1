/*
 * Shows a tree of TreeNode objects as a scrolling list of TreeRow rows, where one row may hold
 * several sibling nodes side by side and offset picks the node within the selected row. Changes
 * mark the rows dirty, and ensureRows rebuilds them from the root on the next read or paint.
 * Selection is stored as a row index plus offset. Most mutators save the selected node in
 * pendingSelection before changing the tree and restore it afterwards through select, and a
 * selection requested while the view is busy waits in the same field.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TreeView extends BaseView
{
  private TreeNode root;
  private Vector rows;
  private int levelIndent;
  private int offset;
  private int rowCapacity;
  private boolean dirty;
  private boolean grouping;
  private boolean toggleMode;
  private boolean compact;
  private boolean showLines;
  private NodeRenderer renderer;
  private TreeNode pendingSelection;

  private static final TextBuffer scratchText = new TextBuffer();

  public TreeView()
  {
    // useSettings is set after the other constructor has run, so only views built this way take
    // their layout from loadSettings.
    this(null);

    useSettings = true;
  }

  public TreeView(String title)
  {
    super(title);

    root = new TreeNode(null);
    levelIndent = 6;

    offset = 0;
    rowCapacity = 1;
    dirty = false;
    grouping = true;
    toggleMode = true;

    // The hidden root stays expanded so its children always produce rows.
    root.expanded = true;

    pendingSelection = null;
    // This final assignment leaves toggleMode false, so toggleExpand forwards to the action
    // handler.
    toggleMode = false;
  }

  public final void setRenderer(NodeRenderer r)
  {
    renderer = r;
  }

  public final TreeNode getNodeAt(int row)
  {
    TreeRow treeRow = getRow(row);

    if (treeRow == null)
      return null;

    return treeRow.getNode(offset);
  }

  private TreeRow getRow(int row)
  {
    if (rows == null)
      return null;

    // Vector throws for an index out of range; getSelectedNode checks the range before calling
    // here.
    return (TreeRow) rows.elementAt(row);
  }

  private void ensureRows()
  {
    if (dirty || rows == null)
      rebuildRows();
  }

  public final void setLevelIndent(int n)
  {
    levelIndent = n;
    invalidate();
  }

  public final void setGrouping(boolean b)
  {
    if (b == grouping)
      return;

    grouping = b;
    invalidate();
  }

  public final boolean isGrouping()
  {
    return grouping;
  }

  public final TreeNode getSelectedNode()
  {
    if (rows == null || getSelectedRow() < 0)
      return null;

    if (getSelectedRow() >= rows.size())
      return null;

    TreeRow row = getRow(getSelectedRow());

    return row.getNode(offset);
  }

  /**
   * First looks for the node among the current rows. If it is not there, every ancestor between
   * the root and the node is expanded, the rows are rebuilt and the call runs again. While the
   * view is busy, the node is only recorded for notifySelection.
   */
  public final void select(TreeNode node)
  {
    if (node == null)
      return;

    if (isBusy())
    {
      pendingSelection = node;

      return;
    }

    ensureRows();

    if (getSelectedNode() == node)
      return;

    int rowCount = rows.size();

    for (int i = 0; i < rowCount; i++)
    {
      TreeRow row = getRow(i);
      int idx = row.nodes.indexOf(node);

      if (idx >= 0)
      {
        offset = idx;
        selectRow(i);

        return;
      }
    }

    Vector ancestors = new Vector();

    if (collectAncestors(ancestors, root, node))
    {
      int count = ancestors.size();

      // A count of zero means the node is a direct child of the root, so there is nothing to
      // expand.
      if (count != 0)
      {
        for (int i = 0; i < count; i++)
        {
          TreeNode ancestor = (TreeNode) ancestors.elementAt(i);

          ancestor.expanded = true;
        }

        rebuildRows();
        select(node);

        dirty = true;
        invalidate();
      }
    }
  }

  /**
   * Depth-first search. Ancestors are added while the recursion unwinds, so they come deepest
   * first; the start node and the target are not added.
   */
  private boolean collectAncestors(Vector collector, TreeNode startNode, TreeNode target)
  {
    int childCount = startNode.getChildCount();

    for (int i = 0; i < childCount; i++)
    {
      TreeNode child = startNode.getChild(i);

      if (child == target)
        return true;

      if (collectAncestors(collector, child, target))
      {
        collector.addElement(child);

        return true;
      }
    }

    return false;
  }

  public final TreeNode getRoot()
  {
    return root;
  }

  protected final boolean toggleExpand()
  {
    TreeNode node = getSelectedNode();

    if (node == null)
      return false;

    if (toggleMode)
    {
      if (node.getChildCount() == 0)
        return false;

      node.expanded = !node.expanded;

      rebuildRows();

      invalidate();

      return false;
    }

    return handleAction(actionAt(4));
  }

  protected boolean onDragScroll(int scrollDirection, int x, int width)
  {
    boolean done = true;
    TreeNode node = getSelectedNode();

    if (node == null)
      done = true;
    else if (node.getChildCount() > 0 && x < 3 * innerWidth() / 2 + node.depth * levelIndent)
    {
      if (!toggleExpand())
        fireEvent(1000004, 1, FIRE);

      refreshState();

      done = false;
    }
    else
    {
      int prevOffset = offset;

      // Maps x to one of rowCapacity columns. For example, width 101, rowCapacity 4 and x 60 give
      // 240/100 = 2. The min keeps x = width-1 inside the last column.
      offset = Math.min(x * rowCapacity / (width - 1), rowCapacity - 1);

      refreshState();

      invalidate();

      if (prevOffset != offset)
        done = false;
    }

    return done;
  }

  protected boolean canScroll()
  {
    return true;
  }

  public final int getRowCount()
  {
    ensureRows();

    return rows.size();
  }

  /**
   * dirty is cleared before rebuilding, so a change made during the rebuild marks the rows dirty
   * again. Top-level nodes start at depth 0.
   */
  private synchronized void rebuildRows()
  {
    dirty = false;

    if (rows == null)
      rows = new Vector();

    synchronized (rows)
    {
      rows.removeAllElements();

      int n = root.getChildCount();

      for (int i = 0; i < n; i++)
        addNodeRows(root.getChild(i), 0);
    }

    refreshState();
  }

  private void addNodeRows(TreeNode node, int depth)
  {
    // An ownRow node, or a root child while grouping is on, opens a new row. Other nodes join the
    // last row while its first node is not ownRow and it holds fewer than rowCapacity nodes. With
    // capacity 3, a fourth sibling starts a new row. An ownRow row therefore always holds exactly
    // one node.
    if (node.ownRow || (root.indexOfChild(node) != -1 && grouping))
    {
      rows.addElement(new TreeRow(this).add(node));
    }
    else
    {
      TreeRow lastRow = null;

      if (rows.size() > 0)
        lastRow = (TreeRow) rows.lastElement();

      if (lastRow != null && !lastRow.getNode(0).ownRow && lastRow.nodes.size() < rowCapacity)
        lastRow.add(node);
      else
        rows.addElement(new TreeRow(this).add(node));
    }

    node.depth = depth;

    if (node.hasChildren())
    {
      int childCount = node.getChildCount();

      for (int i = 0; i < childCount; i++)
        addNodeRows(node.getChild(i), depth + 1);
    }
  }

  protected final void measureRow(int row, TextBuffer buf)
  {
    ensureRows();

    TreeRow treeRow = getRow(row);
    TreeNode firstNode = treeRow.getNode(0);

    // A row's text and indent come only from its first node.
    renderer.render(firstNode, buf);

    buf.indent = firstNode.depth * levelIndent;
  }

  protected static int drawExpander(Graphics g, TreeNode node, int x, int rowTop, int rowBottom, int availWidth)
  {
    // Two thirds of the width, at least 7 and forced odd so the cross has a centre pixel. For
    // example, 12 gives 8, which becomes 7.
    int size = 2 * availWidth / 3;

    if (size < 7)
      size = 7;

    if (size % 2 == 0)
      size--;

    int y = (rowTop + rowBottom - size) / 2;
    int saveColor = g.getColor();

    g.setColor(0x808080);
    g.drawRect(x, y, size - 1, size - 1);

    int midX = x + size / 2;
    int midY = y + size / 2;

    g.drawLine(x + 2, midY, x + size - 3, midY);

    // The horizontal bar is always drawn; the vertical bar is added only when hasChildren() is
    // false.
    if (!node.hasChildren())
      g.drawLine(midX, y + 2, midX, y + size - 3);

    g.setColor(saveColor);

    // Returns the horizontal space used, with one pixel of gap.
    return size + 1;
  }

  protected final void refreshState()
  {
    super.refreshState();

    TreeNode selected = getSelectedNode();

    // Rows with no selection or an ownRow node hold at most one node, so the column is reset to 0.
    if (selected == null || selected.ownRow)
      offset = 0;
  }

  protected final void paintRow(Graphics g, int row, int x, int y, int totalWidth, int totalHeight, int totalRows)
  {
    ensureRows();

    TreeRow treeRow = getRow(row);

    treeRow.draw(
      g,
      measureBuffer,
      renderer,
      x,
      y,
      totalWidth - 1,
      totalHeight,
      innerWidth(),
      offset,
      rowColor(row),
      selectedRow,
      colors,
      flatMode,
      levelIndent,
      compact,
      rowCapacity);
  }

  public final int getRowWidth(int row)
  {
    int innerWidth = innerWidth();

    measureBuffer.clear();
    measureRow(row, measureBuffer);

    // Relies on measureRow having just rendered this row's first node through the renderer.
    int width = renderer.getWidth();

    if (width > innerWidth)
      return width + 2;
    else
      return innerWidth + 2;
  }

  public final void moveSelection(int direction)
  {
    TreeNode node = getSelectedNode();

    if (node == null)
      return;

    if (node.ownRow)
    {
      super.moveTo(direction, false);

      return;
    }

    // Moves across the row. Passing the left end selects the parent when grouping, or row 0
    // otherwise. Passing the right end steps back and selects the parent's last child.
    offset += direction;

    TreeNode parent = findParent(root, node);

    if (offset < 0)
    {
      offset = 0;

      if (grouping)
      {
        select(parent);
      }
      else
      {
        selectRow(0);
      }
    }
    else if (offset >= getRow(getSelectedRow()).nodes.size())
    {
      offset--;

      if (parent != null && parent.getChildCount() > 0)
      {
        select(parent.getLastChild());
      }
      else
      {
        offset = 0;
      }
    }

    refreshState();
    updateView();
  }

  public final TreeNode addNode(TreeNode parent, Object data)
  {
    if (parent == null)
      parent = root;

    TreeNode node = new TreeNode(data);

    parent.addChild(node);

    dirty = true;

    invalidate();

    return node;
  }

  public final void addRootNode(TreeNode node)
  {
    root.addChild(node);

    dirty = true;

    invalidate();
  }

  /**
   * Checks direct children only, not deeper descendants.
   */
  public static boolean contains(TreeNode parent, TreeNode target)
  {
    if (parent.indexOfChild(target) != -1)
      return true;

    return false;
  }

  /**
   * Depth-first; returns the target's immediate parent, or null when the target is not under
   * startNode.
   */
  public final TreeNode findParent(TreeNode startNode, TreeNode target)
  {
    if (startNode == null || target == null)
      return null;

    if (startNode.indexOfChild(target) != -1)
      return startNode;

    int childCount = startNode.getChildCount();

    for (int i = 0; i < childCount; i++)
    {
      TreeNode child = startNode.getChild(i);
      TreeNode found = findParent(child, target);

      if (found != null)
        return found;
    }

    return null;
  }

  public final boolean removeNode(TreeNode target)
  {
    saveSelection();

    TreeNode parent = findParent(root, target);

    if (parent == null)
      return false;

    int idx = parent.indexOfChild(target);

    if (idx == -1)
      return false;

    parent.removeChildAt(idx);
    refreshState();

    dirty = true;

    invalidate();
    notifySelection();

    return true;
  }

  public final void layoutNode(TreeNode node)
  {
    saveSelection();

    if (node == null)
      node = root;

    node.setRenderer(renderer);

    if (node.hasChildren())
    {
      dirty = true;

      invalidate();
    }

    notifySelection();
  }

  public final void insertNode(TreeNode parent, TreeNode child, int index)
  {
    if (parent == null)
      parent = root;

    saveSelection();
    parent.insertChild(child, index);

    if (parent.hasChildren())
    {
      dirty = true;

      invalidate();
    }

    notifySelection();
  }

  public final void removeChild(TreeNode parent, int index)
  {
    if (parent == null)
      parent = root;

    saveSelection();
    parent.children.removeElementAt(index);

    // Children of a collapsed parent have no rows, so the rows are rebuilt only when the parent is
    // expanded.
    if (parent.expanded)
    {
      dirty = true;

      invalidate();
    }

    notifySelection();
  }

  public static int indexOfChild(TreeNode parent, TreeNode target)
  {
    if (parent.children == null)
      return -1;

    return parent.children.indexOf(target);
  }

  public final void setExpanded(TreeNode node, boolean value)
  {
    if (node.hasChildren() == value)
      return;

    node.expanded = value;
    dirty = true;

    refreshState();
    updateLayout();
    invalidate();
  }

  public final void clear()
  {
    root.clear();

    rebuildRows();

    refreshState();
    updateLayout();

    invalidate();
  }

  private void saveSelection()
  {
    pendingSelection = getSelectedNode();
  }

  protected final void onDeselect()
  {
    notifySelection();
  }

  /**
   * Does nothing while busy, so the saved node stays pending until a later call.
   */
  private void notifySelection()
  {
    if (isBusy())
      return;

    select(pendingSelection);

    pendingSelection = null;
  }

  public final void loadSettings()
  {
    BaseView.initFeatures();

    if (useSettings)
    {
      rowCapacity = FeatureFlags.getNumber(107);
      compact = FeatureFlags.getFlag(187);
      super.scrollStep = FeatureFlags.getFlag(185) ? 2 : 1;
      showLines = FeatureFlags.getFlag(190);

      // Clearing cachedRows makes the base view recompute its row data with the new settings.
      cachedRows = null;
    }
  }

  public final String getSelectedText()
  {
    // The buffer is static and cleared on each call, so it is shared by every TreeView. A missing
    // row or renderer error returns null.
    scratchText.clear();

    try
    {
      renderer.render(getRow(cursorRow).getNode(offset), scratchText);
    }
    catch (Exception e)
    {
      return null;
    }

    textDirty = false;

    return scratchText.text;
  }

  static boolean isShowLines(TreeView view)
  {
    return view.showLines;
  }
}

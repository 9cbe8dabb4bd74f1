/*
 * Draws one TreeView row that holds one or more nodes side by side in equal cells. The first
 * node's depth sets the row's left edge unless flatMode is on, and a connector to the parent is
 * drawn when the view shows lines. Each cell is clipped to itself and may get a highlight, an
 * expander or a blank indent, then the renderer's text. The caller's clip is put back before each
 * cell and again at the end.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The nodes shown side by side in one row of a TreeView. */
public final class TreeRow
{
  public final Vector nodes = new Vector();
  private final TreeView view;

  public TreeRow(TreeView view)
  {
    this.view = view;
  }

  public TreeRow add(TreeNode node)
  {
    nodes.addElement(node);

    return this;
  }

  /** The node at this position, or the last one when the row is shorter. */
  public TreeNode getNode(int index)
  {
    // The index is clamped to the last node: with 3 nodes, index 5 gives node 2.
    return (TreeNode) nodes.elementAt(Math.min(index, nodes.size() - 1));
  }

  public void draw(Graphics g, TextBuffer buf, NodeRenderer renderer, int x, int y, int width, int height,
                   int innerWidth, int offset, int rowColor, boolean selected, int[] colors, boolean flatMode,
                   int levelIndent, boolean compact, int rowCapacity)
  {
    int count = nodes.size();
    TreeNode first = getNode(0);
    int left = x + (flatMode ? 0 : first.depth * levelIndent);
    // A row of several nodes splits its width by rowCapacity, and a single node takes it all: x 0,
    // width 176, depth 1, levelIndent 8 gives left 8 and, with capacity 3, cells of 168 / 3 = 56.
    int cell = (x + width - left) / (count > 1 ? rowCapacity : 1);
    // The offset is clamped to the last node, as getNode does, so an offset past the end still
    // marks a cell.
    int marked = Math.min(offset, count - 1);
    // The caller's clip is saved so each cell's clipRect narrows that clip, not the one left by
    // the previous cell.
    int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();

    if (TreeView.isShowLines(view) && first.depth > 0 && !flatMode)
    {
      g.setColor(colors[11]);
      // The vertical line sits halfway into the indent, and a stub at mid-height runs from it to
      // the cell.
      g.drawLine(left - levelIndent / 2, y, left - levelIndent / 2, y + height - 1);
      g.drawLine(left - levelIndent / 2, y + height / 2, left - 1, y + height / 2);
    }

    for (int i = 0; i < count; i++)
    {
      TreeNode node = getNode(i);
      int cellX = left + i * cell;
      int textX = cellX;

      g.setClip(clipX, clipY, clipW, clipH);
      // Two pixels are kept off each cell, so neither text nor highlight touches the next cell.
      g.clipRect(cellX, y, cell - 2, height);

      if (selected && i == marked)
      {
        g.setColor(colors[2]);
        g.fillRect(cellX, y, cell, height);
      }

      if (node.getChildCount() > 0)
        textX += TreeView.drawExpander(g, node, cellX, y, y + height, innerWidth);
      else if (!compact)
        textX += innerWidth;

      // The buffer is cleared so a renderer that sets nothing leaves null text, which drawText
      // skips.
      buf.clear();
      renderer.render(node, buf);
      g.setColor(selected && i == marked ? colors[3] : rowColor);
      // The text is centred vertically: height 20 and font height 14 put it at y + 3.
      TextRenderer.drawText(g, buf.text, textX + 1, y + (height - TextRenderer.fontHeight(BaseView.font)) / 2, Graphics.TOP | Graphics.LEFT);
    }

    g.setClip(clipX, clipY, clipW, clipH);
  }
}

package unnamed;

import java.util.Vector;

/** A node of a TreeView: its data and its children, shown when expanded. */
public final class TreeNode
{
  public Object data;
  public Vector children;
  public int depth;
  public boolean expanded;
  /** A node that always takes a row of its own. */
  public boolean ownRow;
  public NodeRenderer renderer;

  public TreeNode(Object data)
  {
    this.data = data;
  }

  public int getChildCount()
  {
    // children is created on first insert; null means no children.
    return children == null ? 0 : children.size();
  }

  public TreeNode getChild(int i)
  {
    // Like getLastChild and removeChildAt, this needs a child to be present, because children may
    // be null.
    return (TreeNode) children.elementAt(i);
  }

  public TreeNode getLastChild()
  {
    return (TreeNode) children.lastElement();
  }

  public int indexOfChild(TreeNode node)
  {
    return TreeView.indexOfChild(this, node);
  }

  /** True when the children are shown: the node is expanded and has some. */
  public boolean hasChildren()
  {
    // A collapsed node answers false even when it has children.
    return expanded && getChildCount() > 0;
  }

  public void addChild(TreeNode node)
  {
    insertChild(node, getChildCount());
  }

  public void insertChild(TreeNode node, int index)
  {
    if (children == null)
      children = new Vector();

    children.insertElementAt(node, index);
  }

  public void removeChildAt(int index)
  {
    children.removeElementAt(index);
  }

  public void clear()
  {
    // This returns the node to having no children vector at all.
    children = null;
  }

  public void setRenderer(NodeRenderer r)
  {
    renderer = r;

    // The renderer is set on the whole subtree, not just this node.
    for (int i = getChildCount() - 1; i >= 0; i--)
      getChild(i).setRenderer(r);
  }
}

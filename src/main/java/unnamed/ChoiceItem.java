package unnamed;

import javax.microedition.lcdui.ChoiceGroup;

/** A ChoiceGroup that keeps its type (EXCLUSIVE, MULTIPLE or POPUP) for the form that shows it. */
public final class ChoiceItem extends ChoiceGroup
{
  /**
   * The type given to the constructor, kept for the form that shows the item.
   */
  public final int type;

  public ChoiceItem(String label, int type)
  {
    super(label, type);
    this.type = type;
  }
}

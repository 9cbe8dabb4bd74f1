/*
 * Writes each tree row's display text into a shared buffer and stores that text's pixel width, so
 * getWidth belongs to the latest render call.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/** Turns a node into its row text: an Item as its label and value, anything else as its text. */
public class NodeRenderer
{
  private int width;

  public void render(TreeNode node, TextBuffer buf)
  {
    Object data = node.data;
    String text = String.valueOf(data);

    if (data instanceof Item)
    {
      String value = null;

      if (data instanceof TextField)
      {
        TextField field = (TextField) data;

        value = field.getString();

        if ((field.getConstraints() & TextField.PASSWORD) != 0)
          value = "********".substring(0, Math.min(8, value.length()));
      }
      else if (data instanceof ChoiceItem)
      {
        ChoiceGroup choice = (ChoiceGroup) data;

        // Multiple choices show no value, since FormView lists their marked entries as child rows;
        // other choices show the selected entry, or nothing when none is selected.
        if (((ChoiceItem) data).type != ChoiceGroup.MULTIPLE && choice.getSelectedIndex() >= 0)
          value = choice.getString(choice.getSelectedIndex());
      }
      else if (data instanceof Gauge)
        value = ((Gauge) data).getValue() + "/" + ((Gauge) data).getMaxValue();
      else if (data instanceof StringItem)
        value = ((StringItem) data).getText();

      String label = ((Item) data).getLabel();

      text = label == null ? value : value == null ? label : label + ": " + value;
    }

    buf.text = text == null ? "" : text;
    width = TextRenderer.width(BaseView.font, buf.text);
  }

  /** The width of the text last rendered. */
  public int getWidth()
  {
    return width;
  }
}

/*
 * Shows a box of candidate words near the given point. The constructor decodes each candidate with
 * ByteCodec.toText, select moves the highlight, and paint draws the box on the caller's Graphics.
 * The box is sized to the widest word and kept within the field's width.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The candidate words of the composed text in a box near the top, the selected one highlighted. */
final class CandidatePopup
{
  private final String[] words;
  private final int y;
  private final int x;
  private int selected;

  CandidatePopup(Object[] candidates, int y, int x)
  {
    words = new String[candidates.length];

    // Each candidate must be a byte array, or the cast throws.
    for (int i = 0; i < words.length; i++)
      words[i] = ByteCodec.toText((byte[]) candidates[i]);

    this.y = y;
    this.x = x;
  }

  /** Moves the highlight down or up, wrapping at both ends. */
  void select(int direction, int unused)
  {
    if (direction == Canvas.DOWN)
      selected = (selected + 1) % words.length;
    else if (direction == Canvas.UP)
      selected = (selected + words.length - 1) % words.length;
  }

  void paint(Graphics g)
  {
    int line = TextRenderer.fontHeight(BaseView.font) + 2;
    int w = 0;

    for (int i = 0; i < words.length; i++)
      w = Math.max(w, TextRenderer.width(BaseView.font, words[i]));

    w += 6;

    int h = words.length * line + 1;
    // Moves the box left so it fits the field, but never past 0: x 150, width 60 and a field of
    // 176 give 115.
    int left = Math.max(0, Math.min(x, BaseView.fieldWidth() - w - 1));

    g.setFont(BaseView.font);
    g.setColor(0xFFFFFF);
    g.fillRect(left, y, w, h);
    g.setColor(0);
    g.drawRect(left, y, w, h);

    for (int i = 0; i < words.length; i++)
    {
      int top = y + 1 + i * line;

      if (i == selected)
      {
        g.setColor(TextSaver.colorAt(2));
        g.fillRect(left + 1, top, w - 1, line);
        g.setColor(TextSaver.colorAt(3));
      }
      else
        g.setColor(0);

      TextRenderer.drawText(g, words[i], left + 3, top + 1, Graphics.TOP | Graphics.LEFT);
    }
  }
}

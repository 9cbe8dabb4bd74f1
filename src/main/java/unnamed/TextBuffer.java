package unnamed;

/** The text of one row as a renderer measured it, with its indent. */
public final class TextBuffer
{
  public String text;
  public int indent;

  public void clear()
  {
    // A renderer that sets nothing leaves text null, which drawText draws as nothing.
    text = null;
    indent = 0;
  }
}

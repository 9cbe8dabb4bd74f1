package unnamed;

import java.util.TimerTask;

/** The input line's timer tick: blinks the caret, commits a timed-out key and repaints. */
final class CursorBlinkTask extends TimerTask
{
  private final TextInput input;

  CursorBlinkTask(TextInput input)
  {
    this.input = input;
  }

  public void run()
  {
    // tick runs before refresh, so the repaint shows the new caret and any committed key.
    input.tick();
    input.refresh();
  }
}

package unnamed;

/** Hands the outcome of a ColorPicker back to the settings form's colour list. */
public final class ClearColorAction
{
  private final SettingsForm form;

  public ClearColorAction(SettingsForm form)
  {
    this.form = form;
  }

  public void pick(int colour)
  {
    form.pickColor(colour);
  }

  public void cancel()
  {
    // Cancelling leaves the colour list unchanged and only refreshes the form.
    form.refresh();
  }
}

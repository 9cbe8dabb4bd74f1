package unnamed;

/** Takes the key caught by a KeyCaptureScreen and lets the settings form choose its action. */
public final class HotkeyCaptureListener
{
  private final SettingsForm form;

  public HotkeyCaptureListener(SettingsForm form)
  {
    this.form = form;
  }

  public void onKey(int keyCode)
  {
    // The key is stored before the list opens, so the chosen action applies to this key.
    SettingsForm.setCapturedKeyCode(form, keyCode);
    SettingsForm.showChoiceListFor(form);
  }
}

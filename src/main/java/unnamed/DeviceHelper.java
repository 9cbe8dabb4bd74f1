package unnamed;

import java.util.TimerTask;

import jimm.Jimm;

/** Keeps the backlight on while the light option is set, by flashing it every few seconds. */
public final class DeviceHelper
{
  private static TimerTask light;

  static void startLight()
  {
    // Any running task is cancelled first, so only one flashes at a time.
    stopLight();
    light = new TimerTask()
    {
      public void run()
      {
        Jimm.display().flashBacklight(6000);
      }
    };
    // A 6 s flash every 5 s overlaps the next one, so the light does not go off between ticks.
    Jimm.timer().schedule(light, 0, 5000);
  }

  static void stopLight()
  {
    if (light != null)
      light.cancel();

    light = null;
  }
}

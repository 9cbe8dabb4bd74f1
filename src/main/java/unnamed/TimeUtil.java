package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class TimeUtil
{
  private TimeUtil()
  {
  }

  /** Now in ms: raw is plain UTC; otherwise the device's local time shifted by numbers 87 and 90 (hours). */
  public static long readZone(boolean raw)
  {
    long now = System.currentTimeMillis();

    if (raw)
      return now;

    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date(now));
    TimeZone zone = cal.getTimeZone();
    // Milliseconds into the day: 13:05:07.250 gives ((13*60+5)*60+7)*1000+250 = 47107250.
    int millis = ((cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)) * 60
      + cal.get(Calendar.SECOND)) * 1000 + cal.get(Calendar.MILLISECOND);
    // Era 1 is AD. The offset is taken for that local day and time, so daylight saving is
    // included.
    int offset = zone.getOffset(1, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
      cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK), millis);

    // Numbers 87 and 90 are whole hours, and both are added on top of the zone offset.
    return now + offset
      + (FeatureFlags.getNumber(87) + FeatureFlags.getNumber(90)) * 3600000L;
  }

  /** {second, minute, hour} of the day of a time in ms. */
  public static int[] parseZone(long time)
  {
    long seconds = time / 1000;

    // This rounds down for negative times: -1500 ms gives second -2, not -1.
    if (time % 1000 < 0)
      seconds--;

    int ofDay = (int) (seconds % 86400);

    // Folded into 0..86399: -2 s becomes 86398, which gives {58, 59, 23}.
    if (ofDay < 0)
      ofDay += 86400;

    return new int[] { ofDay % 60, (ofDay / 60) % 60, ofDay / 3600 };
  }
}

package unnamed;

import java.util.Vector;

/** An account of the program. */
public class Application
{
  /** The name of the current account (number 86 among the configured ones). */
  public String getCurrentName()
  {
    Vector names = FeatureFlags.profileNames;
    int current = FeatureFlags.getNumber(86);

    return current >= 0 && current < names.size() ? (String) names.elementAt(current) : "";
  }
}

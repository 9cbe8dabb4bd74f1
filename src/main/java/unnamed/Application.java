package unnamed;

import java.util.Vector;

/** An account of the program. */
public class Application
{
  /** The name of the current account: number 86 among the configured ones, the last one past their end. */
  public String getCurrentName()
  {
    Vector names = FeatureFlags.profileNames;

    // Never empty: splitting text 0 gives at least one part, so size() - 1 is at least 0.
    return (String) names.elementAt(Math.min(FeatureFlags.getNumber(86), names.size() - 1));
  }
}

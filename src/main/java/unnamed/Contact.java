package unnamed;

/** A connected account session in the main screen's registry. */
public final class Contact
{
  private final String name;
  /**
   * ContactList.save casts this to Config.
   */
  private final Application config;

  public Contact(String name, Application config)
  {
    this.name = name;
    this.config = config;
  }

  public String getName()
  {
    return name;
  }

  public Application getConfig()
  {
    return config;
  }

  /** Sessions of this program are never hidden. */
  public boolean isHidden()
  {
    return false;
  }
}

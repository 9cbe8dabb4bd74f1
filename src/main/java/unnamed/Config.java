package unnamed;

import java.util.Vector;

/**
 * The account with its session state and its own options. The messaging server is not part of
 * this program, so the account never goes online; packets handed to apply wait in the outbox.
 */
public class Config extends Application
{
  /** Milliseconds between keep-alive pings of an online session. */
  public static int pingInterval;

  private AccountOptions options;
  public final Vector outbox = new Vector();

  public AccountOptions settings()
  {
    // Loaded on first use and then kept, so save writes the same object the packets read.
    if (options == null)
      options = AccountOptions.load();

    return options;
  }

  /** No session of this program connects. */
  public boolean isOnline()
  {
    return false;
  }

  /** True while connecting, which never happens here. */
  public boolean isBusy()
  {
    return false;
  }

  public void apply(byte[] packet)
  {
    // Packets pile up here; nothing in this class removes or sends them.
    outbox.addElement(packet);
  }
}

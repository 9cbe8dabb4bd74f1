/*
 * Builds nine-byte packets from an account's AccountOptions: a type byte (1 for capabilities, 2
 * for status, 3 for visibility), then two big-endian ints. The account must be a Config, whose
 * options are loaded on first use.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Builds the packets that tell the server about an account's options. */
public final class ConfigLoader
{
  private static byte[] packet(int type, int first, int second) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);

    out.writeByte(type);
    out.writeInt(first);
    out.writeInt(second);

    return bytes.toByteArray();
  }

  private static AccountOptions options(Application account)
  {
    // Any other Application throws ClassCastException.
    return ((Config) account).settings();
  }

  /** The client's capabilities: its web-aware and status-message options and its client id. */
  public static byte[] createCapabilities(Application account) throws IOException
  {
    AccountOptions o = options(account);
    int caps = 0;

    // Copies the masks 1, 2, 4, 8, 16 and 32 one by one into the same bits of caps; higher bits
    // stay 0.
    for (int bit = 1; bit <= 32; bit <<= 1)
      if (o.getFlagBit((byte) bit))
        caps |= bit;

    return packet(1, caps, o.getInt((byte) 3));
  }

  public static byte[] createStatus(int status, Application account) throws IOException
  {
    return packet(2, status, options(account).getFlagBit((byte) 1) ? 1 : 0);
  }

  public static byte[] createVisibility(Application account) throws IOException
  {
    return packet(3, options(account).getFlagBit((byte) 2) ? 1 : 0, options(account).getFlagBit((byte) 4) ? 1 : 0);
  }
}

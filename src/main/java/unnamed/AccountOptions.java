/*
 * Keeps one account's option bits and four numbers in a record store of their own, apart from the
 * global settings. load builds an instance from record 1, or leaves everything zero when the store
 * is empty. The getters and setters change only memory; save writes it all back as one record of
 * five big-endian ints, flags first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/** The account's own options, kept in a record store of their own: flag bits and numbers. */
public final class AccountOptions
{
  private static final String STORE = "account";

  private int flags;
  /**
   * Indexed by id 0..3; any other id throws ArrayIndexOutOfBoundsException.
   */
  private final int[] values = new int[4];

  public boolean getFlagBit(byte mask)
  {
    return (flags & mask) != 0;
  }

  public int getInt(byte id)
  {
    return values[id];
  }

  public void setFlag(byte mask, boolean on)
  {
    // Sets or clears every bit of mask at once and leaves the other bits as they are.
    flags = on ? flags | mask : flags & ~mask;
  }

  public void setValue(byte id, int value)
  {
    values[id] = value;
  }

  public void save()
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);

      out.writeInt(flags);

      for (int i = 0; i < values.length; i++)
        out.writeInt(values[i]);

      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(STORE, true);

      // A new store gets its first record, which is record 1; after that record 1 is overwritten,
      // so the store holds a single record.
      if (store.getNumRecords() == 0)
        store.addRecord(data, 0, data.length);
      else
        store.setRecord(1, data, 0, data.length);

      store.closeRecordStore();
    }
    catch (Exception e)
    {
      // A failed save is only printed; the options in memory stay as they are.
      System.out.println(e.getMessage());
    }
  }

  static AccountOptions load()
  {
    AccountOptions options = new AccountOptions();

    try
    {
      RecordStore store = RecordStore.openRecordStore(STORE, true);

      if (store.getNumRecords() > 0)
      {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));

        options.flags = in.readInt();

        for (int i = 0; i < options.values.length; i++)
          options.values[i] = in.readInt();
      }

      store.closeRecordStore();
    }
    catch (Exception e)
    {
      System.out.println(e.getMessage());
    }

    return options;
  }
}

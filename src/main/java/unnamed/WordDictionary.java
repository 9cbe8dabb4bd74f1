package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/** The words prediction offers: the learned ones, kept in the record store "words". */
public final class WordDictionary
{
  private static final String STORE = "words";

  /** Folded words; stored one byte a char. */
  private final Vector words = new Vector();

  public WordDictionary()
  {
    RecordStore rs = null;

    try
    {
      rs = RecordStore.openRecordStore(STORE, true);

      for (RecordEnumeration e = rs.enumerateRecords(null, null, false); e.hasNextElement();)
      {
        String word = ByteCodec.toText(e.nextRecord());

        // Empty records and repeated words are skipped, so a word stored twice is listed once.
        if (word.length() > 0 && !words.contains(word))
          words.addElement(word);
      }
    }
    catch (Exception e)
    {
    }
    // The store is closed even after a failed read; the words read before the failure are kept.
    close(rs);
  }

  /** The words (byte[]) of this length starting with first; null when none. */
  public synchronized Object[] lookup(char first, int length)
  {
    Vector found = new Vector();

    // Stored words are folded, so the first char is folded too before it is compared.
    first = CharMapper.fold(first);

    for (int i = 0; i < words.size(); i++)
    {
      String word = (String) words.elementAt(i);

      if (word.length() == length && word.charAt(0) == first)
        found.addElement(ByteCodec.toBytes(word));
    }

    // Callers get null, not an empty array, when nothing matches.
    if (found.size() == 0)
      return null;

    Object[] result = new Object[found.size()];

    found.copyInto(result);
    return result;
  }

  /** Adds the word, folded, and stores it unless it is known already. */
  public synchronized void learn(String word)
  {
    // This goes through the one-byte form and back, so the text compared is exactly what a reload
    // of the record gives.
    byte[] bytes = ByteCodec.toBytes(CharMapper.foldString(word));
    String folded = ByteCodec.toText(bytes);

    if (folded.length() == 0 || words.contains(folded))
      return;

    // The word is listed before it is stored, so a failed write still leaves it known until the
    // next start.
    words.addElement(folded);

    RecordStore rs = null;

    try
    {
      rs = RecordStore.openRecordStore(STORE, true);
      rs.addRecord(bytes, 0, bytes.length);
    }
    catch (Exception e)
    {
      System.out.println(e.getMessage());
    }
    close(rs);
  }

  private static void close(RecordStore rs)
  {
    try
    {
      if (rs != null)
        rs.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }
}

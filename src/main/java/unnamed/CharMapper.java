/*
 * Maps Latin and Cyrillic capitals to small letters and back, and replaces every occurrence of a
 * token in a string.
 */
package unnamed;

public final class CharMapper
{
  private CharMapper()
  {
  }

  public static char fold(char c)
  {
    // In both alphabets the small letters lie 32 code points above the capitals; U+0401 and U+0451
    // lie outside that block, so they are mapped separately.
    if ((c >= 'A' && c <= 'Z') || (c >= '\u0410' && c <= '\u042f'))
      return (char) (c + 32);
    if (c == '\u0401')
      return '\u0451';

    return c;
  }

  public static String foldString(String s)
  {
    StringBuffer buf = new StringBuffer(s.length());

    for (int i = 0; i < s.length(); i++)
      buf.append(fold(s.charAt(i)));

    return buf.toString();
  }

  public static char toggleCase(char c)
  {
    if ((c >= 'a' && c <= 'z') || (c >= '\u0430' && c <= '\u044f'))
      return (char) (c - 32);
    if (c == '\u0451')
      return '\u0401';

    // Anything that is not a small letter is folded, so capitals become small letters and other
    // chars pass through.
    return fold(c);
  }

  public static String normalize(String s)
  {
    return s == null ? "" : foldString(s);
  }

  public static String replaceToken(String text, String token, String replacement)
  {
    int at = text.indexOf(token);

    // An empty token returns the text unchanged; without this test the loop below would never end,
    // since indexOf finds an empty token at every position.
    if (at < 0 || token.length() == 0)
      return text;

    StringBuffer buf = new StringBuffer();
    int start = 0;

    while (at >= 0)
    {
      buf.append(text.substring(start, at)).append(replacement);
      start = at + token.length();
      // The search resumes after the replaced token, so matches never overlap: "aaa" with "aa"
      // replaced by "b" gives "ba".
      at = text.indexOf(token, start);
    }
    buf.append(text.substring(start));

    return buf.toString();
  }
}

package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An icon strip cut into square icons: the section labels, the client protocols and the extra
 * labels. They come from the bundled resources when text 43 is "/", else from that folder.
 */
public final class Profiles
{
  public static Profiles labels;
  public static Profiles protocols;
  public static Profiles extraLabels;

  private final ImageSprite[] icons;

  private Profiles(Image strip)
  {
    // Icons are square and as tall as the strip; a missing strip gives no icons.
    int size = strip == null ? 0 : strip.getHeight();

    // A 64x16 strip gives 4 icons; leftover width smaller than one icon is dropped.
    icons = new ImageSprite[size == 0 ? 0 : strip.getWidth() / size];

    for (int i = 0; i < icons.length; i++)
      icons[i] = new ImageSprite(strip, i * size, 0, size, size);
  }

  public ImageSprite getIcon(int index)
  {
    // An index past the end gives null, so a missing or short strip draws no icon.
    return index < icons.length ? icons[index] : null;
  }

  public static void reload()
  {
    // Text 43 is "/" or a folder path ending in "/", since the file names are appended to it
    // directly.
    String folder = FeatureFlags.getText(43);

    labels = new Profiles(load(folder, "labels.png"));
    protocols = new Profiles(load(folder, "protocols.png"));
    extraLabels = new Profiles(load(folder, "extra.png"));
  }

  private static Image load(String folder, String name)
  {
    FileHandle file = new FileHandle();

    try
    {
      if (folder.equals("/"))
        return Image.createImage("/" + name);

      file.open(folder + name);

      return Image.createImage(file.openInput());
    }
    catch (Exception e)
    {
      // Any failure gives null, which makes an empty strip.
      return null;
    }
    finally
    {
      // The file is closed on every path, including a bundled load where nothing was opened.
      file.close();
    }
  }
}

/*
 * Holds one rectangle of a shared image, and either draws that region in place or hands it out as
 * an image of its own.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** One icon cut from a strip image. */
public final class ImageSprite
{
  private final Image image;
  private final int x, y, width, height;

  public ImageSprite(Image image, int x, int y, int width, int height)
  {
    this.image = image;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public Image getImage()
  {
    // When the rectangle covers the whole image, the image itself is returned; otherwise each call
    // builds a new copy of the region.
    if (x == 0 && y == 0 && width == image.getWidth() && height == image.getHeight())
      return image;

    return Image.createImage(image, x, y, width, height, Sprite.TRANS_NONE);
  }

  public void draw(Graphics g, int left, int top)
  {
    g.drawRegion(image, x, y, width, height, Sprite.TRANS_NONE, left, top, Graphics.TOP | Graphics.LEFT);
  }
}

package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** Picks a wallpaper image file or an icon folder for the open settings form. */
public final class FileBrowser implements PickerListener
{
  private final boolean image;
  private SettingsForm settings;

  /** Picks a wallpaper image. */
  public FileBrowser(int kind, Object unused)
  {
    image = true;
  }

  /** Picks an icon folder. */
  public FileBrowser()
  {
    image = false;
  }

  /** Opens the browser in initialFolder ("/c/pics/"), or at the roots for null. */
  public void startImport(String initialFolder)
  {
    // The locked screen must be a FormView whose owner is a SettingsForm; any other screen throws
    // ClassCastException here.
    settings = (SettingsForm) ((FormView) TextSaver.locked).owner;

    PickerDialog picker = new PickerDialog();

    picker.setListener(this);
    // Folder mode is set before open, so a listing started below already leaves files out.
    picker.setFolderMode(!image);

    if (initialFolder != null)
      picker.open(initialFolder);

    picker.show();
  }

  /** The file becomes text 34 and, when it is an image, the form's wallpaper. */
  public void onFileSelected(String path)
  {
    FileHandle file = new FileHandle();

    // Text 34 takes the path even when the image below fails to load.
    FeatureFlags.setText(34, path);

    try
    {
      file.open(path);

      InputStream in = file.openInput();

      try
      {
        // If the image cannot be made, skinImage is never assigned and the old wallpaper stays.
        settings.skinImage = Image.createImage(in);
      }
      finally
      {
        in.close();
      }
    }
    catch (Exception e)
    {
    }
    catch (OutOfMemoryError e)
    {
    }

    // This runs after a failure too; close does nothing on a handle that never opened.
    file.close();
    settings.show();
  }

  public void onFolderSelected(String path)
  {
    settings.pendingSkinPath = path;
    settings.show();
  }
}

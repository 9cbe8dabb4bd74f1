package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/** A file of the phone's file system, by its path ("/root/folder/name"). */
public final class FileHandle
{
  private FileConnection connection;

  public void open(String path) throws IOException
  {
    connection = (FileConnection) Connector.open("file://" + path);
  }

  public InputStream openInput() throws IOException
  {
    return connection.openInputStream();
  }

  /** Creates the file, or empties the one there. */
  public OutputStream openOutput() throws IOException
  {
    // truncate(0) keeps an existing file but drops its bytes, so writing starts from empty.
    if (connection.exists())
      connection.truncate(0);
    else
      connection.create();

    return connection.openOutputStream();
  }

  public void close()
  {
    try
    {
      if (connection != null)
        connection.close();
    }
    catch (IOException e)
    {
    }

    // This is cleared even when close throws, so a second close does nothing.
    connection = null;
  }
}

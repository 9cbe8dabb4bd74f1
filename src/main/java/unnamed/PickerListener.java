/*
 * Receives the full path of the file or folder a picker chooses.
 */
package unnamed;

public interface PickerListener
{
  void onFileSelected(String path);
  void onFolderSelected(String path);
}

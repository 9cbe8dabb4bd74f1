/*
 * Declares one callback that receives a source, an id and a value when an item is deleted.
 */
package unnamed;

public interface FormListener
{
  void onDeleteItem(int source, int id, Object value);
}

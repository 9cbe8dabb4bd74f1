/*
 * Receives the action byte of the row a Menu reports.
 */
package unnamed;

public interface MenuListener
{
  void onMenuAction(Menu source, byte action);
}

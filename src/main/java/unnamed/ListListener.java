/*
 * Callbacks for a view's scroll position, hiding and showing.
 */
package unnamed;

public interface ListListener
{
  void onScrolled(BaseView view, int top, int index, int height);
  void onHide(BaseView view);
  void onShown(BaseView view);
}

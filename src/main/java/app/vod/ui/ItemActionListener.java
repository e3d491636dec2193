/*
 * Callbacks for a row, by position, being clicked or gaining focus.
 */
package app.vod.ui;

public interface ItemActionListener
{
  void onItemClick(int position);

  void onItemFocus(int position);
}

/*
 * Receives notice of a moved range of items and of a removed item.
 */
package app.editor.adapter;

public interface ItemEventListener {
  void onItemRangeMoved(int fromPosition, int toPosition, int itemCount);

  void onItemRemoved(int position);
}

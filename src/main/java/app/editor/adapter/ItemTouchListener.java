/*
 * Starts a drag as soon as a finger goes down on the view it is attached to, for one of three
 * adapters chosen by type. Type 0 uses FlashcardAdapter, 1 uses McAnswerAdapter, and any other
 * value uses MediaAdapter. The owner and holder given to the constructor must match that type, or
 * the casts fail. Every branch returns false, so the touch is not consumed.
 */
package app.editor.adapter;

import android.view.MotionEvent;
import android.view.View;

import recycler.BaseViewHolder;
import recycler.ListAdapter;

public final class ItemTouchListener implements View.OnTouchListener {

  public final BaseViewHolder viewHolder;
  public final int type;
  public final ListAdapter owner;

  public ItemTouchListener(int type, ListAdapter adapter, BaseViewHolder viewHolder) {
    this.type = type;
    this.owner = adapter;
    this.viewHolder = viewHolder;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    switch (type) {
      case 0:
        FlashcardAdapter adapter = (FlashcardAdapter) owner;
        FlashcardViewHolder holder = (FlashcardViewHolder) viewHolder;
        // Action 0 is MotionEvent.ACTION_DOWN; the flashcard adapter's listener may be null, in
        // which case no drag starts.
        if (event.getActionMasked() == 0 && adapter.listener != null) {
          adapter.listener.onStartDrag(holder);
        }
        return false;
      case 1:
        McAnswerAdapter mcAnswerAdapter = (McAnswerAdapter) owner;
        McAnswerViewHolder mcAnswerHolder = (McAnswerViewHolder) viewHolder;
        if (event.getActionMasked() == 0) {
          mcAnswerAdapter.dragStartListener.onStartDrag(mcAnswerHolder);
        }
        return false;
      default:
        MediaAdapter mediaAdapter = (MediaAdapter) owner;
        MediaViewHolder mediaHolder = (MediaViewHolder) viewHolder;
        if (event.getActionMasked() == 0) {
          mediaAdapter.dragStartListener.onStartDrag(mediaHolder);
        }
        return false;
    }
  }
}

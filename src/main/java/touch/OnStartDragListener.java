package touch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts dragging a row, as its drag handle asks.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}

package touch;

/**
 * A list whose rows can be dragged to another place or swiped away.
 */
public interface ItemTouchAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    /** A dragged row was let go; lists whose rows show their place rebind them here. */
    default void onItemDrop() {
    }
}

package app.editor.adapter;

/**
 * The screen that hosts a MixedListAdapter (the main screen); row clicks reach it through the
 * adapter's callbacks.
 */
public interface ListHost {
}

package app.files;

/**
 * FileTreeIterator's state; it reads the ordinals: 0 a file is buffered, 2 the walk is finished.
 */
public enum IteratorState {
    Ready,
    NotReady,
    Done,
    Failed
}

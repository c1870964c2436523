package app.functional;

/**
 * A value that may be absent; Present holds one. Its callers read the value and ask whether it is
 * there.
 */
public abstract class Optional {
    public abstract Object get();

    public abstract boolean isPresent();
}

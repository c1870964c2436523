package app.functional;

/**
 * One entry of ToStringHelper's chain: an optional name, its value and the next entry.
 */
public final class ValueHolder {
    public Object name;
    public Object value;
    public Object next;

    public ValueHolder(Object name) {
        this.name = name;
    }
}

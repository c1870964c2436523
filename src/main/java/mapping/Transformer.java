package mapping;

/**
 * Called once per step of a longer task (e.g. per zip entry) with the step's name; returns it.
 */
public interface Transformer {
    String transform(String str);
}

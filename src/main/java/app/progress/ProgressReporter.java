package app.progress;

/**
 * Called once per step of a longer task (e.g. once per zipped entry) with the step's name; returns
 * the name.
 */
public interface ProgressReporter {
    String reportProgress(String string);
}

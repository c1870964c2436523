package progress;

/** Progress of a long write (e.g. an upload's request body), in percent. */
public interface ProgressCallback {
    void onProgress(Double value);

    void onFinish();
}

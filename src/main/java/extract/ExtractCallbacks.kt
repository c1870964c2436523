package extract

/** Callbacks of the transfer's extract steps that report nothing. */
enum class ExtractCallbacks : (Any?) -> Any? {
    IMAGES_ZIP;

    override fun invoke(p1: Any?): Any? = Unit
}

package unzip

/** Callbacks of the transfer's unzip steps that report nothing. */
enum class UnzipCallbacks : (Any?) -> Any? {
    DATA_ZIP;

    override fun invoke(p1: Any?): Any? = Unit
}

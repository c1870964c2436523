package app.tasks

import java.io.File

/**
 * A file-backed store's entry while it is open (for CallbackHandler kind 0): its state and its
 * file, with the paths of the entries open in the process.
 */
class CacheEntry(private val path: File) {
    @JvmField val state = kotlinx.coroutines.flow.MutableStateFlow<Any?>(null)

    fun file(): File = path

    companion object {
        @JvmField val lock = Any()
        @JvmField val activePaths = HashSet<String>()
    }
}

/** The state of an entry that failed for good. */
class ErrorResult(@JvmField val error: Throwable)

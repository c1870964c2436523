/*
 * Shared top-level helpers for the image-loading code: they derive a MIME type from a URL's file
 * extension, keep one request manager per View in a view tag, turn a size into a number, and make
 * sure the cache directory exists.
 */
package util.image

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.webkit.MimeTypeMap
import androidx.fragment.app.q_2
import com.lorvinor.lernkartenapp.R
import java.io.Closeable
import java.io.File
import n9.s_2
import x2.t_2
import y2.a_2
import y2.g_2

@JvmField
val bitmapConfigs: Array<Bitmap.Config> = arrayOf(Bitmap.Config.ARGB_8888, Bitmap.Config.RGBA_F16)

@JvmField
val hardwareConfig: Bitmap.Config = Bitmap.Config.HARDWARE

/**
 * Only checked exceptions from close() are swallowed; a RuntimeException is rethrown to the
 * caller.
 */
fun Closeable.closeQuietly() {
    try {
        close()
    } catch (e: RuntimeException) {
        throw e
    } catch (_: Exception) {}
}

/**
 * Fragment, then query, then path are stripped in that order; for example, "dir/photo.jpg?x=1#t"
 * yields "jpg". A name with no dot gives an empty extension.
 */
fun MimeTypeMap.getMimeType(url: String?): String? {
    if (url.isNullOrBlank()) return null

    val extension = url
        .substringBefore('#')
        .substringBefore('?')
        .substringAfterLast('/')
        .substringAfterLast('.', "")
    return getMimeTypeFromExtension(extension)
}

/**
 * Uses double-checked creation: the tag is read without a lock, then read again under the view's
 * monitor, so concurrent callers end up sharing one instance that is also registered for
 * attach-state changes.
 */
fun View.getRequestManager() = getTag(R.id.coil_request_manager) as? t_2 ?: synchronized(this) {
    getTag(R.id.coil_request_manager) as? t_2 ?: run {
        val newRequestManager = t_2(this)
        addOnAttachStateChangeListener(newRequestManager)
        setTag(R.id.coil_request_manager, newRequestManager)
        newRequestManager
    }
}

/**
 * Return the stored value of this dimension, or [Int.MIN_VALUE] / [Int.MAX_VALUE] depending on [scale].
 */
fun k4.g_2.getSizeValue(scale: g_2): Int {
    return when (this) {
        is a_2 -> {
            this.i
        }
        else -> {
            // Any ordinal other than 0 or 1 throws.
            when (scale.ordinal) {
                0 -> Int.MIN_VALUE
                1 -> Int.MAX_VALUE
                else -> throw q_2()
            }
        }
    }
}

/**
 * Return the cache directory ensuring it exists.
 *
 * @throws IllegalStateException If [Context.getCacheDir] returns null.
 */
fun Context.getOrCreateCacheDir(): File {
    return checkNotNull(cacheDir) { "cacheDir == null" }.apply { mkdirs() }
}

/**
 * The 20 is only the list's initial capacity, so the array passed in has length 0.
 */
@JvmField
val emptyStrings = s_2(ArrayList<String>(20).toTypedArray())

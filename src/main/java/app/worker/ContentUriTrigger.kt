/*
 * Pairs a content URI with a flag for whether descendants of that URI also trigger, and compares
 * instances by both values so equal triggers match in sets and maps.
 */
package app.worker

import android.net.Uri

class ContentUriTrigger(
    val triggersForDescendants: Boolean,
    val uri: Uri
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other?.javaClass != ContentUriTrigger::class.java) {
            return false
        }
        other as ContentUriTrigger

        if (uri != other.uri) {
            return false
        }
        return triggersForDescendants == other.triggersForDescendants
    }

    override fun hashCode(): Int {
        var result = uri.hashCode()
        result = 31 * result + triggersForDescendants.hashCode()
        return result
    }
}

package counter

/** Counts the media files restored so far. */
class MediaCounter {
    @JvmField
    var count = 0
}

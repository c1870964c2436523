package stats

/**
 * Counts of folders, stacks, flashcards and media, as read from a backup's meta.xml or exported by
 * a transfer, with the task's result code.
 */
class UploadStats(
    @JvmField var folderCount: Int,
    @JvmField var stackCount: Int,
    @JvmField var flashcardCount: Int,
    @JvmField var result: Int,
    @JvmField var mediaCount: Int
) {
    constructor(kind: Int) : this(0, 0, 0, 0, 0)

    // The names the transfer reads.
    val resultCode: Int get() = result
    fun folderCount(): Int = folderCount
    fun stackCount(): Int = stackCount
    fun flashcardCount(): Int = flashcardCount
    fun getFolderCount(): Int = folderCount
    fun getSetCount(): Int = stackCount
    fun getCardCount(): Int = flashcardCount
}

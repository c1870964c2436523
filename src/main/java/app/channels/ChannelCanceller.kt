package app.channels

/** Something that frees what it holds once it is not needed (CallbackHandler kind 11). */
interface ChannelCanceller {
    fun release()
}

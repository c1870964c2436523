package app.text

/** Maps an index to the element it stands for (CallbackHandler kind 8). */
fun interface IndexMapper {
    fun map(index: Int): Any?
}

package app.ranges

/** A range of characters, from start to end (exclusive) (CallbackHandler kind 9). */
class MatchRange(@JvmField val start: Int, @JvmField val end: Int)

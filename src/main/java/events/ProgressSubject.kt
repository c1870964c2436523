package events

/** Passes a request body's progress (percent, as a Double) on to its subscribers as whole percents. */
class ProgressSubject {
    private val subscribers = ArrayList<(Int) -> Unit>()

    fun onNext(progress: Double) {
        subscribers.forEach { it(progress.toInt()) }
    }

    fun subscribe(subscriber: (Int) -> Unit) {
        subscribers.add(subscriber)
    }
}

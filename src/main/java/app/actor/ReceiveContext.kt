package app.actor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import java.util.concurrent.atomic.AtomicInteger

/** What ChannelReceiveLoop reads: the channel, the block for each element, how many receives are left and the owning scope. */
class ReceiveContext(
    val channel: ReceiveChannel<Any?>,
    val block: suspend (Any?) -> Unit,
    val count: AtomicInteger,
    val scope: CoroutineScope
)

/*
 * Suspends to receive and handle ctx.count elements from ctx.channel, stopping early once
 * ctx.scope's job becomes inactive.
 */
package app.tasks

import app.actor.ReceiveContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

@OptIn(InternalCoroutinesApi::class)
suspend fun CoroutineScope.ChannelReceiveLoop(ctx: ReceiveContext) {
    check(ctx.count.get() > 0)

    while (true) {
        // stop once the owning scope's job is no longer active
        val job = ctx.scope.coroutineContext[Job]
        if (job != null && !job.isActive) {
            throw job.getCancellationException()
        }

        ctx.block(ctx.channel.receive())
        // Returns after the last element, so a count of 3 means three receives.
        if (ctx.count.decrementAndGet() == 0) {
            return
        }
    }
}

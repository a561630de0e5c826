/*
 * Binds one message to an onRead callback so that it can be fired later without arguments.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.social.WatchSessionMessage

/** Reports the given message as read. */
internal class AcceptedWatchMessagePanelReadLambda(
    internal val onRead: (WatchSessionMessage) -> Unit,
    internal val message: WatchSessionMessage,
) : Function0<Unit> {

    override fun invoke() {
        // Every call reports the same message fixed at construction.
        onRead.invoke(message)
    }
}

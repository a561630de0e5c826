/*
 * Binds one WatchSessionMessage and a MutableState holder, so a no-argument call forwards both to
 * AcceptedWatchMessagePanel$lambda$163.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.MutableState
import com.example.streamingapp.domain.model.social.WatchSessionMessage

/** Sets the given message as the reply target. */
internal class AcceptedWatchMessagePanelReplyLambda(
    internal val message: WatchSessionMessage,
    internal val replyTargetDelegate: MutableState<WatchSessionMessage>,
) : Function0<Unit> {

    override fun invoke() {
        // The holder goes first and the message second, the reverse of the constructor order.
        `AcceptedWatchMessagePanel$lambda$163`(replyTargetDelegate, message)
    }
}

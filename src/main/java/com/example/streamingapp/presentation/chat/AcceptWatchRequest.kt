/*
 * Binds one incoming watch request to a controller that may be null. Invoking it accepts that
 * request by its publicUid, and it does nothing when there is no controller.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.social.IncomingWatchRequest
import com.example.streamingapp.presentation.player.PublicWatchSessionController

private class AcceptWatchRequest(
    private val controller: PublicWatchSessionController?,
    private val request: IncomingWatchRequest,
) : () -> Unit {
    override fun invoke() {
        controller?.acceptRequest(request.publicUid)
    }
}

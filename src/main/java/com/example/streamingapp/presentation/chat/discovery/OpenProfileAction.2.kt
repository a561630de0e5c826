/*
 * Wraps an incoming follow request as a no-argument click action that opens the requester's
 * profile.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.IncomingFollowRequest

internal class OpenProfileAction(
    private val onOpenProfile: (String) -> Unit,
    private val request: IncomingFollowRequest,
) : () -> Unit {
    /**
     * Passes the request's userUid, not its followRequestUid.
     */
    override fun invoke() = onOpenProfile(request.userUid)
}

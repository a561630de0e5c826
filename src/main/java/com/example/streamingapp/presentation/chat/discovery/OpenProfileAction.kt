/*
 * Binds a user uid to a profile-opening callback as a no-argument action.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.IncomingFollowRequest

internal class OpenProfileAction(
    private val onOpenProfile: (String) -> Unit,
    private val uid: String,
) : () -> Unit {
    /**
     * Wraps an incoming follow request: passes the request's userUid, not its followRequestUid.
     */
    constructor(onOpenProfile: (String) -> Unit, request: IncomingFollowRequest) : this(onOpenProfile, request.userUid)

    override fun invoke() = onOpenProfile(uid)
}

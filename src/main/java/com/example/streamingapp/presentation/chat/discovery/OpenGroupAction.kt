/*
 * Wraps a group and a callback as a no-argument function, so it can be passed wherever a click
 * lambda is expected.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.PublicGroupDiscovery

internal class OpenGroupAction(
    private val onOpenGroup: (String) -> Unit,
    private val group: PublicGroupDiscovery,
) : () -> Unit {
    /**
     * Forwards only the group's groupPublicUid.
     */
    override fun invoke() = onOpenGroup(group.groupPublicUid)
}

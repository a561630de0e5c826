/*
 * When invoked, stores its event in the shared detail state, so code reading that state recomposes
 * with this event.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.runtime.MutableState

import com.example.streamingapp.domain.model.social.FollowingActivityItem

private class DiscoveryEditorialDetailAction(
    private val event: FollowingActivityItem,
    private val detail: MutableState<FollowingActivityItem?>,
) : () -> Unit {
    override fun invoke() {
        detail.value = event
    }
}

/*
 * Repeatedly refreshes pending relationships on a fixed delay.
 */
package com.example.streamingapp.presentation.chat.discovery

import kotlinx.coroutines.delay

const val peopleDiscoveryRelationshipRefreshMillis = 5000L

// Polls pending relationships until the surrounding coroutine is cancelled.
internal suspend fun pendingRelationshipRefreshLoop(
    viewModel: PeopleDiscoveryViewModel
) {
    // Waiting before refreshing means the first refresh runs 5000 ms after start, not immediately.
    while (true) {
        delay(peopleDiscoveryRelationshipRefreshMillis)
        viewModel.refreshPendingRelationships()
    }
}

/*
 * Loads the discovery mix through progressive, tagging the request "discovery_mix" and passing the
 * repository loader plus a step that merges the items into a feed.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryFeed
import com.example.streamingapp.domain.discovery.DiscoveryItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlin.jvm.internal.Ref

private class MixRequest(
    private val repository: RemoteDiscoveryRepository,
    private val lock: Mutex,
    private val partial: Ref.ObjectRef<DiscoveryFeed>,
    private val onPartial: suspend (DiscoveryFeed) -> Unit,
    private val authenticated: Boolean
) {
    /**
     * The merge copies the given feed with only mix replaced; the lock, partial holder, callback
     * and authenticated flag pass through unchanged.
     */
    suspend operator fun invoke(scope: CoroutineScope): Result<List<DiscoveryItem>> =
        progressive(
            repository,
            lock,
            partial,
            onPartial,
            authenticated,
            "discovery_mix",
            { partialFeed, value -> partialFeed.copy(mix = value) },
            { repository.loadDiscoveryMix() }
        )
}

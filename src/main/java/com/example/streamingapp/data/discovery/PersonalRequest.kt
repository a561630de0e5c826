/*
 * Loads the personal taste items through progressive, tagging the request "personal_taste" and
 * passing the repository loader plus a step that merges the items into a feed.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryFeed
import com.example.streamingapp.domain.discovery.DiscoveryItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlin.jvm.internal.Ref

private class PersonalRequest(
    private val repository: RemoteDiscoveryRepository,
    private val lock: Mutex,
    private val partial: Ref.ObjectRef<DiscoveryFeed>,
    private val onPartial: suspend (DiscoveryFeed) -> Unit,
    private val authenticated: Boolean
) {
    /**
     * The merge copies the given feed with only personal replaced; the lock, partial holder,
     * callback and authenticated flag pass through unchanged.
     */
    suspend operator fun invoke(scope: CoroutineScope): Result<List<DiscoveryItem>> =
        progressive(
            repository,
            lock,
            partial,
            onPartial,
            authenticated,
            "personal_taste",
            { partialFeed, value -> partialFeed.copy(personal = value) },
            { repository.loadPersonalTaste() }
        )
}

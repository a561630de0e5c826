/*
 * Loads the latest public playlists through progressive, tagging the request
 * "latest_public_playlists" and passing the repository loader plus a step that merges the list
 * into a feed.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryFeed
import com.example.streamingapp.domain.discovery.DiscoveryPlaylist
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlin.jvm.internal.Ref

private class LatestPlaylistsRequest(
    private val repository: RemoteDiscoveryRepository,
    private val lock: Mutex,
    private val partial: Ref.ObjectRef<DiscoveryFeed>,
    private val onPartial: suspend (DiscoveryFeed) -> Unit,
    private val authenticated: Boolean
) {
    /**
     * The merge returns a copy of the given feed with only latestPublicPlaylists replaced, so its
     * other fields are kept.
     */
    suspend operator fun invoke(scope: CoroutineScope): Result<List<DiscoveryPlaylist>> =
        progressive(
            repository,
            lock,
            partial,
            onPartial,
            authenticated,
            "latest_public_playlists",
            { partialFeed, value -> partialFeed.copy(latestPublicPlaylists = value) },
            { repository.loadLatestPublicPlaylists() }
        )
}

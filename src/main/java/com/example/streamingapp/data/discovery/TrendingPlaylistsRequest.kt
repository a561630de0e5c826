/*
 * Loads trending playlists through progressive, passing the lock, partial feed holder, callback
 * and auth flag unchanged, plus the step key playlist_trending and a merge that copies the loaded
 * list into trendingPlaylists.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryFeed
import com.example.streamingapp.domain.discovery.DiscoveryPlaylist
import kotlinx.coroutines.sync.Mutex
import kotlin.jvm.internal.Ref

internal suspend fun RemoteDiscoveryRepository.trendingPlaylistsRequest(
    lock: Mutex,
    partial: Ref.ObjectRef<DiscoveryFeed>,
    onPartial: suspend (DiscoveryFeed) -> Unit,
    authenticated: Boolean
): Result<List<DiscoveryPlaylist>> {
    return progressive(lock, partial, onPartial, authenticated, "playlist_trending", { feed, playlists ->
        feed.copy(trendingPlaylists = playlists)
    }, {
        loadTrendingPlaylists()
    })
}

/*
 * Loads the similar-taste playlists section through progressive, handing it the section key, a
 * feed setter and the loader to run.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryFeed
import com.example.streamingapp.domain.discovery.DiscoveryPlaylist
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

/**
 * The apply lambda returns a feed copy with only similarTastePlaylists replaced; the lock, partial
 * holder, onPartial and authenticated pass through as given.
 */
internal suspend fun RemoteDiscoveryRepository.playlistsRequest(
    lock: Mutex,
    partial: Ref.ObjectRef<DiscoveryFeed?>,
    onPartial: suspend (DiscoveryFeed) -> Unit,
    authenticated: Boolean,
): Result<List<DiscoveryPlaylist>> = progressive(
    lock = lock,
    partial = partial,
    onPartial = onPartial,
    authenticated = authenticated,
    key = "similar_taste_playlists",
    apply = { feed, section -> feed.copy(similarTastePlaylists = section) },
    loadSection = { loadSimilarTastePlaylists() },
)

/*
 * Loads the recent-details section through progressive, with the loader itself kept in
 * recentRequestBody.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryFeed
import com.example.streamingapp.domain.discovery.DiscoveryItem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

/**
 * The apply lambda copies the feed and replaces only recentDetails; the other arguments go to
 * progressive unchanged.
 */
internal suspend fun RemoteDiscoveryRepository.recentRequest(
    lock: Mutex,
    partial: Ref.ObjectRef<DiscoveryFeed?>,
    onPartial: suspend (DiscoveryFeed) -> Unit,
    authenticated: Boolean,
): Result<List<DiscoveryItem>> = progressive(
    lock = lock,
    partial = partial,
    onPartial = onPartial,
    authenticated = authenticated,
    key = "recent_details",
    apply = { feed, section -> feed.copy(recentDetails = section) },
    loadSection = { recentRequestBody() },
)

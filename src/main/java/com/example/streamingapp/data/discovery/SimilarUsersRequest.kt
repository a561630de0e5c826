/*
 * Loads the similar-users trend section through progressive, with the loader kept in
 * similarUsersRequestBody.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryFeed
import com.example.streamingapp.domain.discovery.DiscoveryItem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

/**
 * The apply lambda copies the feed and replaces only similarUsersTrend, so this request writes
 * just its own field of the feed.
 */
internal suspend fun RemoteDiscoveryRepository.similarUsersRequest(
    lock: Mutex,
    partial: Ref.ObjectRef<DiscoveryFeed?>,
    onPartial: suspend (DiscoveryFeed) -> Unit,
    authenticated: Boolean,
): Result<List<DiscoveryItem>> = progressive(
    lock = lock,
    partial = partial,
    onPartial = onPartial,
    authenticated = authenticated,
    key = "similar_users_trend",
    apply = { feed, section -> feed.copy(similarUsersTrend = section) },
    loadSection = { similarUsersRequestBody() },
)

/*
 * Accepts a discovery feed and ignores it, returning Unit at once.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryFeed

internal class NoOpFeedCallback : suspend (DiscoveryFeed) -> Unit {
    override suspend fun invoke(feed: DiscoveryFeed) = Unit
}

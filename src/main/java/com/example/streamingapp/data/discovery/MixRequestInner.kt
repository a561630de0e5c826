/*
 * Wraps the repository's discovery mix load as a suspend callable that returns its list unchanged.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem

private class MixRequestInner(
    private val repository: RemoteDiscoveryRepository
) {
    suspend operator fun invoke(): List<DiscoveryItem> {
        return repository.loadDiscoveryMix()
    }
}

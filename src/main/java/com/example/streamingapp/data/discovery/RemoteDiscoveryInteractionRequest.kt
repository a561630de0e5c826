/*
 * Request body that sets a title's five interaction flags and also carries contentType.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryInteractionState

data class RemoteDiscoveryInteractionRequest(
    val contentType: String,
    val liked: Boolean,
    val disliked: Boolean,
    val saved: Boolean,
    val seen: Boolean,
    val notInterested: Boolean,
) {
    /**
     * contentType is dropped, and the flags are passed by position, so their order must match the
     * order of DiscoveryInteractionState's parameters.
     */
    fun toDomain(): DiscoveryInteractionState =
        DiscoveryInteractionState(
            liked,
            disliked,
            saved,
            seen,
            notInterested,
        )
}

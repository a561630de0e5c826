/*
 * Server reply that carries a title's interaction flags, each one false by default.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryInteractionState

data class RemoteDiscoveryInteractionResponse(
    val liked: Boolean = false,
    val disliked: Boolean = false,
    val saved: Boolean = false,
    val seen: Boolean = false,
    val notInterested: Boolean = false,
) {
    /**
     * The mapping is positional and all fields are Boolean, so reordering either side would swap
     * flags without a compile error.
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

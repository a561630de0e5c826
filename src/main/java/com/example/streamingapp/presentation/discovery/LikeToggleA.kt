/*
 * Function object that maps an interaction state to its toggleLike result; its code matches
 * LikeToggleB.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryInteractionState

internal object LikeToggleA : (DiscoveryInteractionState) -> DiscoveryInteractionState {
    override fun invoke(state: DiscoveryInteractionState) = state.toggleLike()
}

/*
 * Function object that maps an interaction state to its toggleSaved result, fitting any
 * state-transform parameter.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryInteractionState

internal object SaveToggle : (DiscoveryInteractionState) -> DiscoveryInteractionState {
    override fun invoke(state: DiscoveryInteractionState) = state.toggleSaved()
}

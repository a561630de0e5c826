package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryEventType
import com.example.streamingapp.domain.discovery.DiscoveryInteractionState
import com.example.streamingapp.domain.discovery.DiscoveryItem

/**
 * A removal that can still be undone: the interaction state to restore
 * and the event that reverses the removal.
 */
internal data class PendingRemoval(
    val analysisTitleUid: String,
    val previous: DiscoveryInteractionState,
    val inverseEvent: DiscoveryEventType,
    val eventItem: DiscoveryItem? = null,
)

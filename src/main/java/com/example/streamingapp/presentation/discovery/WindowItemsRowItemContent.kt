/*
 * Draws the poster card at one index of a fixed item list, pairing the item with its interaction
 * state and with callbacks built from the view model and handlers, and runs as a LazyItemScope
 * extension.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.DiscoveryInteractionState
import com.example.streamingapp.domain.discovery.DiscoveryItem

// Renders one poster card of the window items row, falling back to a default interaction state.
internal class WindowItemsRowItemContent(
    private val items: List<DiscoveryItem>,
    private val state: DiscoveryUiState,
    private val viewModel: DiscoveryViewModel,
    private val onOpenContent: (ContentReference) -> Unit,
    private val onWhy: (DiscoveryItem) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must come from this same items list, or this access throws.
        val item = items[index]
        // Interactions are looked up by analysisTitleUid, and a missing entry falls back to a new
        // default DiscoveryInteractionState.
        WindowPosterCard(
            item = item,
            interaction = state.interactions[item.content.analysisTitleUid] ?: DiscoveryInteractionState(),
            callbacks = discoveryCallbacks(
                item = item,
                viewModel = viewModel,
                onOpenContent = onOpenContent,
                onWhy = onWhy,
            ),
        )
    }
}

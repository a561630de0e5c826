/*
 * Renders one compact row entry by looking up the item at the given index and showing it as a
 * CompactLandscapeCard.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.DiscoveryItem

class CompactItemsRowItem(
    private val items: List<DiscoveryItem>,
    private val viewModel: DiscoveryViewModel,
    private val onOpenContent: (ContentReference) -> Unit,
    private val onWhy: (DiscoveryItem) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The callbacks are built from this item on every call, so each card's actions apply to
        // its own item.
        CompactLandscapeCard(item, discoveryCallbacks(item, viewModel, onOpenContent, onWhy))
    }
}

/*
 * Handles opening an item: it records a click and a detail view on the view model, then navigates.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.DiscoveryItem

internal class DiscoveryItemsRowOpenContent(
    private val viewModel: DiscoveryViewModel,
    private val item: DiscoveryItem,
    private val onOpenContent: (ContentReference) -> Unit,
) : () -> Unit {

    override fun invoke() {
        // Both records run before onOpenContent, so they are made before navigation leaves the
        // screen.
        viewModel.recordClick(item)
        viewModel.recordDetailView(item)
        onOpenContent(item.content)
    }
}

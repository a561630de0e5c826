/*
 * A zero-argument action that records an impression of the captured item through the view model
 * when invoked.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem

internal class DiscoveryItemsRowImpression(
    private val viewModel: DiscoveryViewModel,
    private val item: DiscoveryItem,
) : () -> Unit {

    override fun invoke() {
        viewModel.recordImpression(item)
    }
}

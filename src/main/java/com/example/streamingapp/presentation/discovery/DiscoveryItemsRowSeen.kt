/*
 * A zero-argument action that passes the captured item to the view model's onSeen when invoked.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem

internal class DiscoveryItemsRowSeen(
    private val viewModel: DiscoveryViewModel,
    private val item: DiscoveryItem,
) : () -> Unit {

    override fun invoke() {
        viewModel.onSeen(item)
    }
}

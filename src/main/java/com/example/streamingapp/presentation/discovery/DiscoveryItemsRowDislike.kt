/*
 * A zero-argument action that forwards a dislike for the captured item to the view model's
 * onDislike.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem

internal class DiscoveryItemsRowDislike(
    private val viewModel: DiscoveryViewModel,
    private val item: DiscoveryItem,
) : () -> Unit {

    override fun invoke() {
        viewModel.onDislike(item)
    }
}

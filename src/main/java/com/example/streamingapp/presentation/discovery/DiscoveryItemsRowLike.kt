/*
 * A zero-argument action that forwards a like for the captured item to the view model's onLike.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem

internal class DiscoveryItemsRowLike(
    private val viewModel: DiscoveryViewModel,
    private val item: DiscoveryItem,
) : () -> Unit {

    override fun invoke() {
        viewModel.onLike(item)
    }
}

/*
 * A zero-argument action that calls the supplied onWhy with the captured item and never touches
 * the view model.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem

internal class DiscoveryItemsRowWhy(
    private val onWhy: (DiscoveryItem) -> Unit,
    private val item: DiscoveryItem,
) : () -> Unit {

    override fun invoke() {
        onWhy(item)
    }
}

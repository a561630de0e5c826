/*
 * Wraps the details callback as a function object that passes only the bound item's id.
 */
package com.example.streamingapp.presentation.screens

/** Opens the details of [item] by its id. */
private class OpenDetailsAction(
    private val onOpenDetails: (String) -> Unit,
    private val item: FeaturedBannerItem
) : () -> Unit {
    override fun invoke() {
        onOpenDetails(item.id)
    }
}

/*
 * Gives every in-range index the same null content type, so all items share one type.
 */
package com.example.streamingapp.presentation.screens

/** Default content type: looks up the item, then reports no content type. */
private class ItemContentTypeLambda(
    private val items: List<FeaturedBannerItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

/*
 * Adapts an (index, item) key function to the index-only signature by fetching the item for each
 * call. Indices outside items throw.
 */
package com.example.streamingapp.presentation.screens

/** Maps a list index to the key computed by [key] for that item. */
private class ItemKeyLambda(
    private val key: (Int, FeaturedBannerItem) -> Any,
    private val items: List<FeaturedBannerItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

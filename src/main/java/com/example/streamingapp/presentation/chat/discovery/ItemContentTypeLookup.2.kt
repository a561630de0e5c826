/*
 * Applies a per-item content-type function to items[index], giving the grid an index-based
 * content-type lookup.
 */
package com.example.streamingapp.presentation.chat.discovery

// Maps a grid index to the content type of the item at that index.
public class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    public override fun invoke(index: Int): Any? = contentType(items[index])
}

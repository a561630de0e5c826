/*
 * Applies contentType to items[index] and returns its result, which may be null. An out-of-range
 * index throws.
 */
package com.example.streamingapp.presentation.screens

// Maps a list index to the content type of the item at that index.
class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

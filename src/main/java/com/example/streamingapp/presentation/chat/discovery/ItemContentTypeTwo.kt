/*
 * Turns a per-item content type function into the index-based form lazy lists take; wrapping
 * NullContentTypeTwo, every index yields null.
 */
package com.example.streamingapp.presentation.chat.discovery

// Maps an item index to the content type of the item at that position.
internal class ItemContentTypeTwo(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return this.contentType.invoke(this.items[i])
    }
}

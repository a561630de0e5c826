/*
 * Turns an item-based content-type function into one that takes an index into items.
 */
package com.example.streamingapp.presentation.chat

private class ItemContentTypeLookup(
    private val items: List<*>,
    private val contentType: (Any?) -> Any?,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

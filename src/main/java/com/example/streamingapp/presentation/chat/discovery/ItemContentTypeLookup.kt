/*
 * Turns a per-item content-type function into an index lookup; an index outside items fails in the
 * list access.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class ItemContentTypeLookup(
    private val items: List<Any?>,
    private val contentType: (Any?) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

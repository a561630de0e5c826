/*
 * Turns an item-to-content-type function into an index lookup over items, matching the lazy list's
 * index-based callback.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class LiveGroupsItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

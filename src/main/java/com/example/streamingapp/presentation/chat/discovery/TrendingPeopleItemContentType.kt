/*
 * Turns a list index into a content type by applying contentType to that element; an out-of-range
 * index throws.
 */
package com.example.streamingapp.presentation.chat.discovery

class TrendingPeopleItemContentType(
    private val contentType: (Any?) -> Any?, private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

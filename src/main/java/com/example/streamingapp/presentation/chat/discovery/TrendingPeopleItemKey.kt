/*
 * Turns a list index into a key by applying key to that element; an out-of-range index throws.
 */
package com.example.streamingapp.presentation.chat.discovery

class TrendingPeopleItemKey(
    private val key: (Any?) -> Any, private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

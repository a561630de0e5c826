/*
 * Turns an item-to-key function into the index-to-key form that lazy lists call, by looking up
 * items[index].
 */
package com.example.streamingapp.presentation.chat.discovery

internal class LiveGroupsItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}

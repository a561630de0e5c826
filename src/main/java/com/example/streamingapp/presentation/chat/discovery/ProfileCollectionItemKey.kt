/*
 * Turns an item key function into an index key function by fetching items[index] first.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class ProfileCollectionItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}

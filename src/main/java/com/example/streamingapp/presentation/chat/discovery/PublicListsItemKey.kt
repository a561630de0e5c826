/*
 * Resolves an index key by applying the item key function to items[index], so out-of-range indices
 * throw.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class PublicListsItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}

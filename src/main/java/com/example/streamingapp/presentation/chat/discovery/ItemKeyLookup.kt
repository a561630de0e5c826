/*
 * Turns a per-item key function into an index lookup; the index must lie within items.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class ItemKeyLookup(
    private val items: List<Any?>,
    private val key: (Any?) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

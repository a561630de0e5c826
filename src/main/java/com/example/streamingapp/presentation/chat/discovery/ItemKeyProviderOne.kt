/*
 * Turns a per-item key function into the index-based form lazy lists take; an index outside items
 * throws.
 */
package com.example.streamingapp.presentation.chat.discovery

// Maps an item index to the key of the item at that position.
internal class ItemKeyProviderOne(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return this.key.invoke(this.items[i])
    }
}

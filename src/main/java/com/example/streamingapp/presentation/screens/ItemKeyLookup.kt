/*
 * Applies key to items[index]. An index outside the list throws IndexOutOfBoundsException.
 */
package com.example.streamingapp.presentation.screens

// Maps a list index to the key of the item at that index.
class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

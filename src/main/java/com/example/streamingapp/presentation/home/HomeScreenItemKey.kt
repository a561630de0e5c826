/*
 * Turns a per-item key function into an index lookup; an index outside items makes List.get throw.
 */
package com.example.streamingapp.presentation.home

// Maps a lazy list index to the key of the item at that index.
class HomeScreenItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

/*
 * Looks up the item at the index, then applies key to it; an out-of-range index throws.
 */
package com.example.streamingapp.presentation.editorial

// Resolves the lazy-list key of the item at a given index.
class ItemKey(private val key: Function1<Any, Any>, private val items: List<Any>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}

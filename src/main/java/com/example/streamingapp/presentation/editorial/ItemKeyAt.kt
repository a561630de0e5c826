/*
 * Looks up items[index] and passes it to key; an index outside items throws.
 */
package com.example.streamingapp.presentation.editorial

/** Maps a list index to the key of the item at that index. */
class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

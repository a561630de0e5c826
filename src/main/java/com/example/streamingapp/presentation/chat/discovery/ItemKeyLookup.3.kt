/*
 * Turns a per-item key function into an index-based one by applying it to items[index]; an
 * out-of-range index throws.
 */
package com.example.streamingapp.presentation.chat.discovery

// Maps a grid index to the key of the item at that index.
public class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    public override fun invoke(index: Int): Any? = key(items[index])
}

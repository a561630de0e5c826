/*
 * Reads the item first, so an index out of range still throws even though the result is always
 * null.
 */
package com.example.streamingapp.presentation.player

// Content type lookup: every item uses the default (null) content type.
class IndexedNoKey(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

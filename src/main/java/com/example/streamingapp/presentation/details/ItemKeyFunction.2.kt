/*
 * Turns a per-comment key selector into an index lookup; the index must lie within items, or
 * indexing throws.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.domain.model.MovieComment

// Maps a lazy-list index to the key of the comment at that index.
class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<MovieComment>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

/*
 * Adapts a per-comment content-type selector to an index lookup, the same way ItemKeyFunction does
 * for keys.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.domain.model.MovieComment

// Maps a lazy-list index to the content type of the comment at that index.
class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any,
    private val items: List<MovieComment>,
) : (Int) -> Any {
    /**
     * The selector is handed the comment itself, typed as Any?.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}

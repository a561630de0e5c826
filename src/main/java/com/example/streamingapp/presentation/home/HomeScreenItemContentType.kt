/*
 * Turns a per-item content-type function into an index lookup over items; an out-of-range index
 * makes List.get throw.
 */
package com.example.streamingapp.presentation.home

// Maps a lazy list index to the content type of the item at that index.
class HomeScreenItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

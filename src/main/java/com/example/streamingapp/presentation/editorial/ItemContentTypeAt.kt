/*
 * Reads items[index] and passes it to contentType, whose result may be null; an index outside
 * items throws.
 */
package com.example.streamingapp.presentation.editorial

/** Maps a list index to the content type of the item at that index. */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Maps a list index to a content type by applying contentType to items[index].
 */
package com.example.streamingapp.presentation.details

class PlaylistItemsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

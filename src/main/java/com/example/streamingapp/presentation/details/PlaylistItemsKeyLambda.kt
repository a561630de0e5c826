/*
 * Maps a list index to a key by applying key to items[index].
 */
package com.example.streamingapp.presentation.details

class PlaylistItemsKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}

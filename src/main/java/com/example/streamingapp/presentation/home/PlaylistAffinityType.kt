/*
 * Returns the contentType function's result for the SmartPlaylist at a given index, which may be
 * null, and an out-of-range index throws.
 */
package com.example.streamingapp.presentation.home

import com.example.streamingapp.domain.model.SmartPlaylist

@Suppress("FunctionName")
class PlaylistAffinityType(
    private val contentType: (SmartPlaylist) -> Any?,
    private val items: List<SmartPlaylist>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Applies the key function to the SmartPlaylist at a given index, and an index outside the list
 * throws.
 */
package com.example.streamingapp.presentation.home

import com.example.streamingapp.domain.model.SmartPlaylist

@Suppress("FunctionName")
class PlaylistAffinityKey(
    private val key: (SmartPlaylist) -> Any,
    private val items: List<SmartPlaylist>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}

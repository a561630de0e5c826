/*
 * Maps a playback-pane index to its item's key by applying key to items[index].
 */
package com.example.streamingapp.presentation.chat.discovery

internal class LivePlaybackPaneItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}

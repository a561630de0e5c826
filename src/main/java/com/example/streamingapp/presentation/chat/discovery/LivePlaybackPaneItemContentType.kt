/*
 * Maps a playback-pane index to its item's content type by applying contentType to items[index].
 */
package com.example.streamingapp.presentation.chat.discovery

internal class LivePlaybackPaneItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

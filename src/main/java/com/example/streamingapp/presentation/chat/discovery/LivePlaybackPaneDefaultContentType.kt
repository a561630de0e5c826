/*
 * Gives any playback-pane item a null content type, so all items share one type.
 */
package com.example.streamingapp.presentation.chat.discovery

internal object LivePlaybackPaneDefaultContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}

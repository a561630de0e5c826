/*
 * Adapts a playback callback into a no-argument action that starts the captured movie by its
 * contentPublicUid.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.ChatMovie

private class MovieStartPlaybackAction(private val onStartPlayback: (String) -> Unit, private val movie: ChatMovie) : () -> Unit {
    override fun invoke() {
        this.onStartPlayback(this.movie.contentPublicUid)
    }
}

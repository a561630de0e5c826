/*
 * No-argument action that starts playback of the captured watch item's movie by its
 * contentPublicUid.
 */
package com.example.streamingapp.presentation.chat

private class ChatWatchItemStartPlaybackAction(private val onStartPlayback: (String) -> Unit, private val item: ChatToWatchItem) : () -> Unit {
    override fun invoke() {
        this.onStartPlayback(this.item.movie.contentPublicUid)
    }
}

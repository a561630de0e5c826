/*
 * Binds one playlist uid to onPlaylist as a no-argument click handler.
 */
package com.example.streamingapp.presentation.chat.discovery

internal class PlaylistClick(
    private val onPlaylist: (String) -> Unit,
    private val uid: String,
) : () -> Unit {
    override fun invoke() {
        onPlaylist(uid)
    }
}

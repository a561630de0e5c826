/*
 * Sender details for watch-session messages, with every field defaulting to an empty string.
 */
package com.example.streamingapp.data.social

data class RemoteWatchMessageSender(
    val publicUid: String = "",
    val displayName: String = "",
    val avatarUrl: String = ""
)

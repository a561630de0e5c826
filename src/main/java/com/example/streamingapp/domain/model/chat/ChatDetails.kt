/*
 * Bundles one chat's summary, participants, messages, added and played movies and optional
 * playback state; flags default to false, communicationMode to "either", and messageCursor to
 * null.
 */
package com.example.streamingapp.domain.model.chat

data class ChatDetails(
    val summary: ChatSummary,
    val participants: List<ChatParticipant>,
    val messages: List<ChatMessage>,
    val addedMovies: List<ChatMovie>,
    val playedMovies: List<ChatMovie>,
    val playbackState: ChatPlaybackState? = null,
    val blocked: Boolean = false,
    val chatBanned: Boolean = false,
    val currentUserPublicUid: String = "",
    val communicationMode: String = "either",
    val messageCursor: String? = null
)

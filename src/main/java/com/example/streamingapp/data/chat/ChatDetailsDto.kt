/*
 * Holds one chat's full state as an immutable value: summary, participants, messages, added and
 * played movies, playback state, and block and ban flags.
 */
package com.example.streamingapp.data.chat

data class ChatDetailsDto(
    val summary: ChatSummaryDto,
    val participants: List<ChatParticipantDto> = emptyList(),
    val messages: List<ChatMessageDto> = emptyList(),
    val addedMovies: List<ChatMovieDto> = emptyList(),
    val playedMovies: List<ChatMovieDto> = emptyList(),
    val playbackState: PlaybackStateDto? = null,
    val blocked: Boolean = false,
    val chatBanned: Boolean = false,
    val currentUserPublicUid: String = "",
    val communicationMode: String? = null,
    val messageCursor: String? = null
)

/*
 * Holds one immutable snapshot of a chat's shared playback: title and media links, position and
 * duration in milliseconds, playing and permission flags, neighbouring episodes, playback sources
 * and a sync policy.
 */
package com.example.streamingapp.domain.model.chat

/**
 * Only the first seven fields are required. canControlSharedPlayback and canStopSharedPlayback
 * default to whatever canControlPlayback was given, so passing canControlPlayback = false makes
 * both false unless they are set separately. Because this is a data class, copy() produces updated
 * snapshots, and equality compares every field, including sequence and the timestamps.
 */
data class ChatPlaybackState(
    val sessionPublicUid: String,
    val title: String,
    val positionMs: Long,
    val durationMs: Long,
    val isPlaying: Boolean,
    val canSeek: Boolean,
    val canControlPlayback: Boolean,
    val titlePublicUid: String = "",
    val streamUrl: String = "",
    val posterUrl: String = "",
    val localPosterKey: String = "",
    val isClosed: Boolean = false,
    val sequence: Long = 0L,
    val publicWatchSessionUid: String = "",
    val isPublicWatchHost: Boolean = false,
    val controlMode: String = "pair",
    val canControlSharedPlayback: Boolean = canControlPlayback,
    val canStopSharedPlayback: Boolean = canControlPlayback,
    val activeWatchChatCount: Int = 0,
    val seriesId: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val episodeTitle: String? = null,
    val previousEpisodeId: String? = null,
    val previousEpisodeSeasonNumber: Int? = null,
    val previousEpisodeNumber: Int? = null,
    val nextEpisodeId: String? = null,
    val nextEpisodeSeasonNumber: Int? = null,
    val nextEpisodeNumber: Int? = null,
    val deliveryType: String = "",
    val observedAtMs: Long = 0L,
    val playbackSources: List<ChatPlaybackSource> = emptyList(),
    val isPreparing: Boolean = false,
    val serverTimestampMs: Long = 0L,
    val syncPolicy: ChatPlaybackSyncPolicy = ChatPlaybackSyncPolicy()
)

/*
 * Holds one playback-state snapshot of a chat watch session as Gson reads it: the title, position,
 * permissions, neighbouring episodes, playback sources, and optional sync policy and sync start
 * data. Annotated fields accept either a camelCase key or a snake_case key, so one class reads
 * both naming styles. Unannotated fields match only their exact property name.
 */
package com.example.streamingapp.data.chat

import com.example.streamingapp.domain.model.chat.ChatPlaybackSource
import com.google.gson.annotations.SerializedName

/**
 * Optional text fields default to an empty string and optional ids to null, so either marks a
 * value that was not given. When the class is built from Kotlin without them,
 * canControlSharedPlayback and canStopSharedPlayback copy canControlPlayback: passing
 * canControlPlayback = true makes both true. controlMode falls back to "pair", and sequence and
 * serverTimestampMs fall back to zero.
 */
data class PlaybackStateDto(
    @SerializedName("sessionPublicUid", alternate = ["session_public_uid"]) val sessionPublicUid: String,
    val title: String,
    @SerializedName("positionMs", alternate = ["position_ms"]) val positionMs: Long,
    @SerializedName("durationMs", alternate = ["duration_ms"]) val durationMs: Long,
    @SerializedName("isPlaying", alternate = ["is_playing"]) val isPlaying: Boolean,
    @SerializedName("canSeek", alternate = ["can_seek"]) val canSeek: Boolean,
    @SerializedName("canControlPlayback", alternate = ["can_control_playback"]) val canControlPlayback: Boolean,
    @SerializedName("titlePublicUid", alternate = ["title_public_uid"]) val titlePublicUid: String = "",
    @SerializedName("streamUrl", alternate = ["stream_url"]) val streamUrl: String = "",
    @SerializedName("posterUrl", alternate = ["poster_url"]) val posterUrl: String = "",
    val localPosterKey: String = "",
    @SerializedName("isClosed", alternate = ["is_closed"]) val isClosed: Boolean = false,
    val sequence: Long = 0L,
    val publicWatchSessionUid: String? = null,
    val isPublicWatchHost: Boolean = false,
    @SerializedName("controlMode", alternate = ["control_mode"]) val controlMode: String = "pair",
    @SerializedName("canControlSharedPlayback", alternate = ["can_control_shared_playback"])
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
    val deliveryType: String? = null,
    @SerializedName("playbackSources", alternate = ["playback_sources"])
    val playbackSources: List<ChatPlaybackSource> = emptyList(),
    @SerializedName("playbackState", alternate = ["playback_state"]) val playbackState: String = "",
    @SerializedName("serverTimestampMs", alternate = ["server_timestamp_ms"])
    val serverTimestampMs: Long = 0L,
    @SerializedName("syncPolicy", alternate = ["sync_policy"])
    val syncPolicy: PlaybackSyncPolicyDto? = null,
    @SerializedName("syncStart", alternate = ["sync_start"])
    val syncStart: PlaybackSyncStartDto? = null
)

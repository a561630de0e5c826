/*
 * Holds one live session's playback, membership and permission fields as an all-nullable record,
 * with every property defaulting to null, so any field may simply be absent.
 */
package com.example.streamingapp.data.social

internal data class LiveDto(
    val publicUid: String? = null,
    val groupPublicUid: String? = null,
    val groupName: String? = null,
    val title: TitleDto? = null,
    val authoritativePositionMs: Long? = null,
    val durationMs: Long? = null,
    val playbackStatus: String? = null,
    val viewerCount: Int? = null,
    val startedAt: Long? = null,
    val isMember: Boolean? = null,
    val mayChat: Boolean? = null,
    val mayReadChat: Boolean? = null,
    val joinable: Boolean? = null,
    val canSeek: Boolean? = null,
    val canControlPlayback: Boolean? = null,
)
